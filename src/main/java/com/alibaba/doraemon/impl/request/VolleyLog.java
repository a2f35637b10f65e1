package com.alibaba.doraemon.impl.request;

import android.util.Log;

/**
 * Log of the request engine.
 */
public class VolleyLog {

    public static final String TAG = "Volley";

    public static boolean DEBUG = Log.isLoggable(TAG, Log.VERBOSE);

    public static void v(String format, Object... args) {
        if (DEBUG) {
            Log.v(TAG, String.format(format, args));
        }
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, String.format(format, args));
    }

    public static void e(Throwable tr, String format, Object... args) {
        Log.e(TAG, String.format(format, args), tr);
    }
}
