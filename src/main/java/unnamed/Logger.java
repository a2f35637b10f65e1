package unnamed;

/**
 * The app's log: the levels of {@link Logger3}, and an error with its cause.
 */
public class Logger extends Logger3 {

    public static int error(String tag, String msg, Throwable tr) {
        return errorWithThrowable(tag, msg, tr);
    }
}
