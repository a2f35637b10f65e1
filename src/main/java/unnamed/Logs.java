package unnamed;

import android.util.Log;

/**
 * The media code's log; the levels of {@link Logger3}, and a warning with its cause.
 */
public class Logs extends Logger3 {

    public static int warn(String tag, String msg, Throwable tr) {
        if (silenced || logLevel < Log.WARN) {
            return 0;
        }
        return Log.w(tag, msg, tr);
    }
}
