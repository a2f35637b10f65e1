/*
 * Static wrappers over android.util.Log that may return -1 instead of writing, plus variants that
 * also hand the entry to LogWriter. The flags enabled and level are public and mutable, so any
 * caller changes behavior process-wide. The OrFile methods go through logToFile, which still
 * writes to Logcat before calling LogWriter.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

public class Logger2 {

    public static boolean enabled = true;
    /**
     * Compared with Android priority constants, all below the default 10, so with enabled false
     * each level check holds and calls return -1.
     */
    public static int level = 10;

    public static int verbose(String tag, String msg) {

        // Returns -1 only when enabled is false and level is at least VERBOSE; otherwise returns
        // Log.v's result.
        return (!enabled && level >= Log.VERBOSE) ? -1 : Log.v(tag, msg);
    }

    public static int debug(String tag, String msg) {

        // Besides the flag check, a null or empty msg also skips logging here.
        return (!enabled && level >= Log.DEBUG) || TextUtils.isEmpty(msg) ? -1: Log.d(tag, msg);
    }

    public static int debug(String tag, String msg, Throwable tr) {

        return (!enabled && level >= Log.DEBUG) ? -1 : Log.d(tag, msg, tr);
    }

    public static int info(String tag, String msg) {

        return (!enabled && level >= Log.INFO) ? -1 : Log.i(tag, msg);
    }

    public static int info(String tag, String msg, Throwable tr) {

        return (!enabled && level >= Log.INFO) ? -1 : Log.i(tag, msg, tr);
    }

    public static void infoOrFile(String tag, String msg, boolean writeToFile) {

        if (writeToFile) {
            logToFile("[I]", tag, msg, null);
        }
        else {
            info(tag, msg);
        }
    }

    public static void infoOrFile(String tag, String msg, Throwable tr, boolean writeToFile) {

        if (writeToFile) {
            logToFile("[I]", tag, msg, tr);
        }
        else {
            info(tag, msg, tr);
        }
    }

    public static int warn(String tag, String msg) {

        return (!enabled && level >= Log.WARN) ? -1 : Log.w(tag, msg);
    }

    public static int warn(String tag, String msg, Throwable tr) {

        return (!enabled && level >= Log.WARN) ? -1 : Log.w(tag, msg, tr);
    }

    public static int error(String tag, String msg) {

        // Tests level against ASSERT and also skips null or empty messages.
        return (TextUtils.isEmpty(msg) || (!enabled && level >= Log.ASSERT)) ? -1 : Log.e(tag, msg);
    }

    public static int error(String tag, String msg, Throwable tr) {

        return (TextUtils.isEmpty(msg) || (!enabled && level >= Log.ASSERT)) ? -1 : Log.e(tag, msg, tr);
    }

    public static void errorOrFile(String tag, String msg, boolean writeToFile) {

        if (writeToFile) {
            logToFile("[E]", tag, msg, null);
        }
        else {
            error(tag, msg);
        }
    }

    public static void errorOrFile(String tag, String msg, Throwable tr, boolean writeToFile) {

        if (writeToFile) {
            logToFile("[E]", tag, msg, tr);
        }
        else {
            error(tag, msg, tr);
        }
    }

    /**
     * Handles only the "[E]" and "[I]" markers; any other value writes nothing. Each branch logs
     * to Logcat through the methods above, so their checks apply, then calls LogWriter with the
     * same arguments, tr possibly null.
     */
    private static final void logToFile(String logLevel, String tag, String msg, Throwable tr) {

        if ("[E]".equals(logLevel)) {
            if (tr != null) {
                error(tag, msg, tr);
            }
            else {
                error(tag, msg);
            }

            LogWriter.logError(tag, msg, tr);
        }
        else if ("[I]".equals(logLevel)) {
            if (tr != null) {
                info(tag, msg, tr);
            }
            else {
                info(tag, msg);
            }

            LogWriter.logInfo(tag, msg, tr);
        }
    }
}
