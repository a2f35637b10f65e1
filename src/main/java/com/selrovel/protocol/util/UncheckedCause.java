package com.selrovel.protocol.util;

/**
 * Carries a checked exception through code that may only throw unchecked ones.
 */
public class UncheckedCause extends RuntimeException {

    public UncheckedCause(Throwable cause) {
        super(cause);
    }

    /**
     * The exception that was carried, or the given one when it carries nothing.
     */
    public static Exception by(Exception e) {
        Exception cause = e;
        while (cause instanceof UncheckedCause && cause.getCause() instanceof Exception) {
            cause = (Exception) cause.getCause();
        }
        return cause;
    }
}
