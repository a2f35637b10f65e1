package unnamed;

/**
 * Runs work on the UI thread: posted to the app's main-looper handler (MainHandler), so it runs
 * after the current message, even when the caller is already on the main thread.
 */
public class MainThread {

    public static void post(Runnable runnable) {
        MainHandler.getInstance().post(runnable);
    }
}
