package com.alibaba.doraemon.impl.trace.hook;

import android.content.Context;

/**
 * Where broadcasts would carry the trace id. The system sends and delivers broadcasts and gives
 * the app no hook on them here, so nothing is intercepted: trace ids travel with the wrapped
 * Runnables, Callables, Messages and pool tasks (TraceIdTransmitter) only.
 */
public class BroadcastIntercept {

    private static Context sContext;

    public static synchronized void intercept(Context context) {
        if (context != null && sContext == null) {
            sContext = context.getApplicationContext();
        }
    }
}
