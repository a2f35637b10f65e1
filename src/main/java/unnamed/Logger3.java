package unnamed;

import android.util.Log;

/**
 * Each method returns -1 when it skips logging, otherwise the result of the matching
 * android.util.Log call. It skips only when silenced is true and logLevel is at or above the level
 * compared; the error methods compare against Log.ASSERT.
 */
public class Logger3 {
	public static boolean silenced = false;
	public static int logLevel = 10;

	public static int verbose(String tag, String msg) {
		if (silenced && logLevel >= Log.VERBOSE) {
			return -1;
		} else {
			return Log.v(tag, msg);
		}
	}

	public static int debug(String tag, String msg) {
        if (silenced && logLevel >= Log.DEBUG) {
            return -1;
        } else {
            return Log.d(tag, msg);
        }
	}

	public static int info(String tag, String msg) {
        if (silenced && logLevel >= Log.INFO) {
            return -1;
        } else {
            return Log.i(tag, msg);
        }
	}

	public static int infoWithThrowable(String tag, String msg, Throwable tr) {
        if (silenced && logLevel >= Log.INFO) {
            return -1;
        } else {
            return Log.i(tag, msg, tr);
        }
    }

	public static int warn(String tag, String msg) {
        if (silenced && logLevel >= Log.WARN) {
            return -1;
        } else {
            return Log.w(tag, msg);
        }
    }

    public static int error(String tag, String msg) {
        if (silenced && logLevel >= Log.ASSERT) {
            return -1;
        } else {
            return Log.e(tag, msg);
        }
    }

	public static int errorWithThrowable(String tag, String msg, Throwable tr) {
        if (silenced && logLevel >= Log.ASSERT) {
            return -1;
        } else {
            return Log.e(tag, msg, tr);
        }
	}
}
