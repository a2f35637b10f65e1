package unnamed;

import com.alibaba.android.babylon.biz.MainActionBarActivity;

/**
 * Refreshes the unread count on the chats tab of the main screen.
 */
public final class MainActionBarRunnable implements Runnable {
    private final MainActionBarActivity activity;

    private MainActionBarRunnable(MainActionBarActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(MainActionBarActivity activity) {
        return new MainActionBarRunnable(activity);
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            MainActionBarActivity.refreshBadge(activity);
        }
    }
}
