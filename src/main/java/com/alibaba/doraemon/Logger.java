package com.alibaba.doraemon;

import android.util.Log;

/**
 * Log printer of one module; each line goes to the Android log with the module name before the
 * tag.
 */
public class Logger {

    private final String mName;

    private Logger(String name) {
        mName = name;
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    private String tag(String tag) {
        return mName + "." + tag;
    }

    public int v(String tag, String msg) {
        return Log.v(tag(tag), msg);
    }

    public int v(String tag, String msg, Throwable tr) {
        return Log.v(tag(tag), msg, tr);
    }

    public int d(String tag, String msg) {
        return Log.d(tag(tag), msg);
    }

    public int d(String tag, String msg, Throwable tr) {
        return Log.d(tag(tag), msg, tr);
    }

    public int i(String tag, String msg) {
        return Log.i(tag(tag), msg);
    }

    public int i(String tag, String msg, Throwable tr) {
        return Log.i(tag(tag), msg, tr);
    }

    public int w(String tag, String msg) {
        return Log.w(tag(tag), msg);
    }

    public int w(String tag, String msg, Throwable tr) {
        return Log.w(tag(tag), msg, tr);
    }

    public int e(String tag, String msg) {
        return Log.e(tag(tag), msg);
    }

    public int e(String tag, String msg, Throwable tr) {
        return Log.e(tag(tag), msg, tr);
    }

    public int wtf(String tag, String msg) {
        return Log.wtf(tag(tag), msg);
    }

    public int wtf(String tag, String msg, Throwable tr) {
        return Log.wtf(tag(tag), msg, tr);
    }

    public int wtf(String tag, Throwable tr) {
        return Log.wtf(tag(tag), tr);
    }
}
