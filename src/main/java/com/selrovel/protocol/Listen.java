/*
 * Callback contract for incoming requests: ListenDriver tries methods marked with Path, sends
 * unmatched requests to unhandled and errors to caught.
 */
package com.selrovel.protocol;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface Listen {

    void unhandled(Request request, Context context) throws Exception;
    void caught(Throwable throwable, Context context);

    /**
     * A Sharable instance is used as-is by LWP.bind and LWP.connect instead of a new instance
     * being built per Callable call.
     */
    public interface Sharable extends Listen {
    }

    /**
     * Kept at runtime so ListenDriver can read it; value is handed to the request start line's
     * matches method.
     */
    @Documented @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD)
    @interface Path {
        String value();
    }

}
