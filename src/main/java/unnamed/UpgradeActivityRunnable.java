/*
 * Runnable, made through create(), whose run() calls onVideoEnded on the given LauchVideoActivity.
 */
package unnamed;

import com.alibaba.android.babylon.biz.upgrade.LauchVideoActivity;

public final class UpgradeActivityRunnable implements Runnable {
    private final LauchVideoActivity activity;

    /**
     * The private constructor leaves create() as the only way to get an instance.
     */
    private UpgradeActivityRunnable(LauchVideoActivity activity) {
      this.activity = activity;
    }

    public static Runnable create(LauchVideoActivity activity) {
      return new UpgradeActivityRunnable(activity);
    }

    @Override public void run() {
      activity.onVideoEnded();
    }
  }
