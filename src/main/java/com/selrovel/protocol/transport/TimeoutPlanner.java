/*
 * Schedules a deferred callback on the shared Timer: after the given delay it calls the supplied
 * function with null and discards any exception the call throws.
 */
package com.selrovel.protocol.transport;

import com.selrovel.protocol.Request;
import com.selrovel.protocol.util.Timer;

import java.util.concurrent.TimeUnit;

public class TimeoutPlanner {

    public void plan(final Function<Void, Ask> pendingAsk, long timeout, TimeUnit timeunit) {
        Timer.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    pendingAsk.apply(null);
                } catch (Exception e) {
                    /* ignore */
                }
            }
        }, timeout, timeunit);
    }

    /**
     * Empty hook here; subclasses may override it.
     */
    protected void onTimeout(Request request, long timeout, TimeUnit timeUnit) {
        /* nothing by default */
    }
}
