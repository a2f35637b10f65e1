package unnamed;

/**
 * The app's log: Logger2's levels and file switch, with the call forms some callers use.
 */
public class Logger extends Logger2 {

    public static int d(String tag, String msg, Throwable tr) {
        return debug(tag, msg, tr);
    }

    public static int log(String tag, String msg, Throwable tr) {
        return info(tag, msg, tr);
    }

    public static void error(String tag, String msg, boolean writeToFile) {
        errorOrFile(tag, msg, writeToFile);
    }

    public static void error(String tag, String msg, Throwable tr, boolean writeToFile) {
        errorOrFile(tag, msg, tr, writeToFile);
    }

    public static void info(String tag, String msg, boolean writeToFile) {
        infoOrFile(tag, msg, writeToFile);
    }
}
