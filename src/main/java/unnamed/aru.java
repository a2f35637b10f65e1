package unnamed;

/**
 * The log of the media capture and playback code: e logs an error, b an error with its cause.
 */
public class aru {

    public static int e(String tag, String msg) {
        return Logger3.error(tag, msg);
    }

    public static int b(String tag, String msg, Throwable tr) {
        return Logger3.errorWithThrowable(tag, msg, tr);
    }
}
