/*
 * Static wrappers over android.util.Log, one for each level, all guarded by the same enabled flag.
 */
package unnamed;

import android.util.Log;

/**
 * 日志工具类
 */
public final class Logger4 {

    /** 是否开启debug */
    private static boolean enabled = true;

    /**
     * 打印debug信息
     */
    public static void debug(String tag, String msg) {
        // Nothing is logged when either argument is null or logging is off; the other four methods
        // apply this same guard.
        if (tag != null && msg != null && enabled) {
            Log.d(tag, msg);
        }
    }

    /**
     * 打印error信息
     */
    public static void error(String tag, String msg) {
        if (tag != null && msg != null && enabled) {
            Log.e(tag, msg);
        }
    }

    /**
     * 打印信息
     */
    public static void info(String tag, String msg) {
        if (tag != null && msg != null && enabled) {
            Log.i(tag, msg);
        }
    }

    /**
     * 打印冗余信息
     */
    public static void verbose(String tag, String msg) {
        if (tag != null && msg != null && enabled) {
            Log.v(tag, msg);
        }
    }

    /**
     * 打印警告信息
     */
    public static void warn(String tag, String msg) {
        if (tag != null && msg != null && enabled) {
            Log.w(tag, msg);
        }
    }
}
