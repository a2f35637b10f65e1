package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;

/**
 * Runs light work of a screen on the main thread once it is idle (after the screen has been
 * drawn), so it does not hold up showing the screen.
 */
public class TaskScheduler {

    public static void schedule(final Activity activity, final Runnable task) {
        if (task == null) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        if (activity == null || !activity.isFinishing()) {
                            task.run();
                        }
                        return false;
                    }
                });
            }
        });
    }
}
