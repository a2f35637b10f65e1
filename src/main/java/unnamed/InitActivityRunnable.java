package unnamed;

import com.alibaba.android.babylon.biz.InitActivity;

/**
 * Runs after the splash delay of InitActivity: the database key is set and the permissions are
 * checked.
 */
public final class InitActivityRunnable implements Runnable {
    private final InitActivity activity;

    private InitActivityRunnable(InitActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(InitActivity activity) {
        return new InitActivityRunnable(activity);
    }

    @Override
    public void run() {
        activity.initAppAndCheckPermissions();
    }
}
