/*
 * Abstract callback passed to LWP.ask. It carries a timeout and its unit, and defines the
 * runtime-retained Status annotation, holding an int, that methods can be marked with.
 */
package com.selrovel.protocol;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

public abstract class ReplyOn {
    @Documented @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD)
    public @interface Status {
        int value();
    }

    private final long timeout;
    private final TimeUnit timeunit;

    /**
     * ReplyOn(5000) means 5000 milliseconds.
     */
    protected ReplyOn(long timeout) {
        this(timeout, TimeUnit.MILLISECONDS);
    }

    protected ReplyOn(long timeout, TimeUnit timeunit) {
        this.timeout = timeout;
        this.timeunit = timeunit;
    }

    public long timeout() {
        return timeout;
    }

    public TimeUnit timeunit() {
        return timeunit;
    }

    public abstract void caught(Throwable throwable);

    public abstract void unhandled(Response response) throws Exception;
}
