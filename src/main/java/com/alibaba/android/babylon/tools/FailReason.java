/*
 * Immutable value pairing a failure category from FailType with the Throwable behind it; neither
 * argument is checked, so either can be null.
 */
package com.alibaba.android.babylon.tools;

public class FailReason {

    public static enum FailType {

        IO_ERROR,

        DECODING_ERROR,

        CHECKSUM_FAIL,

        NETWORK_DENIED,

        OUT_OF_MEMORY,

        UNKNOWN
    }

    private final FailType type;
    private final Throwable cause;

    public FailReason(FailType type, Throwable cause) {
        this.type = type;
        this.cause = cause;
    }

    public FailType getType() {
        return type;
    }

    public Throwable getCause() {
        return cause;
    }
}
