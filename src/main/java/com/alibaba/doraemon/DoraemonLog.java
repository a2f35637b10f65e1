/*
 * Gates log calls by a static level and, for debug, by running mode, then forwards the survivors
 * to a Logger named "doraemon". Each method compares sLogLevel against its own threshold. It
 * returns 0 without logging when the call is filtered out, and otherwise returns the Logger's
 * result. The wtf methods skip all filtering.
 */
package com.alibaba.doraemon;

/**
 * Doraemon专用日志类
 * <p/>
 * 非调试、非灰度模式下自动拦截debug级别的日志
 * 
 */
public class DoraemonLog {

    /**
     * A log printer
     */
    private static Logger sLogger = Logger.getLogger("doraemon");

    /**
     * Current log level
     */
    private static int sLogLevel = 2;

    /**
     * Special log tag for writing log file
     */
    private static final String WRITE_TO_FILE_LOG_V = "[V]";
    private static final String WRITE_TO_FILE_LOG_D = "[D]";
    private static final String WRITE_TO_FILE_LOG_I = "[I]";
    private static final String WRITE_TO_FILE_LOG_W = "[W]";
    private static final String WRITE_TO_FILE_LOG_E = "[E]";

    // public methods

    public static int v(String tag, String msg) {
        // With the default level of 2 this check passes. The thresholds rise per method (v 2, d 3,
        // i 4, w 5, e 6), so setting sLogLevel to 5 silences v, d and i while w and e still print.
        if(sLogLevel > 2){
            return 0;
        }
        return sLogger.v(tag, msg);
    }

    public static int v(String tag, String msg, Throwable tr) {
        if(sLogLevel > 2){
            return 0;
        }
        return sLogger.v(tag, msg, tr);
    }

    public static int d(String tag, String msg) {
        // Because && binds tighter than ||, debug output is dropped when the running mode is
        // neither debug nor gray, or when the level exceeds 3. Both conditions must pass for the
        // message to be logged.
        if(Doraemon.MODE_DEBUG != Doraemon.getRunningMode()
            && Doraemon.MODE_GRAY != Doraemon.getRunningMode()
            || sLogLevel > 3){
            return 0;
        }
        return sLogger.d(tag, msg);
    }

    public static int d(String tag, String msg, Throwable tr) {
        if(Doraemon.MODE_DEBUG != Doraemon.getRunningMode()
            && Doraemon.MODE_GRAY != Doraemon.getRunningMode()
            || sLogLevel > 3){
            return 0;
        }
        return sLogger.d(tag, msg, tr);
    }

    public static int i(String tag, String msg) {
        if (sLogLevel > 4) {
            return 0;
        }
        return sLogger.i(tag, msg);
    }

    public static int i(String tag, String msg, Throwable tr) {
        if (sLogLevel > 4) {
            return 0;
        }
        return sLogger.i(tag, msg, tr);
    }

    public static int w(String tag, String msg) {
        if (sLogLevel > 5) {
            return 0;
        }
        return sLogger.w(tag, msg);
    }

    public static int w(String tag, String msg, Throwable tr) {
        if (sLogLevel > 5) {
            return 0;
        }
        return sLogger.w(tag, msg, tr);
    }

    public static int e(String tag, String msg) {
        if (sLogLevel > 6) {
            return 0;
        }
        return sLogger.e(tag, msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        if (sLogLevel > 6) {
            return 0;
        }
        return sLogger.e(tag, msg, tr);
    }

    /**
     * No level or mode check here, so wtf always reaches the logger.
     */
    public static int wtf(String tag, String msg) {
        return sLogger.wtf(tag, msg);
    }

    public static int wtf(String tag, String msg, Throwable tr) {
        return sLogger.wtf(tag, msg, tr);
    }

    public static int wtf(String tag, Throwable tr) {
        return sLogger.wtf(tag, tr);
    }

}
