/*
 * Click listener, made through create(), that passes each clicked view to onVideoClick on the
 * given LauchVideoActivity.
 */
package unnamed;

import android.view.View;

import com.alibaba.android.babylon.biz.upgrade.LauchVideoActivity;

public final class UpgradeClickListener implements View.OnClickListener {
    private final LauchVideoActivity activity;

    /**
     * The private constructor leaves create() as the only way to get an instance.
     */
    private UpgradeClickListener(LauchVideoActivity activity) {
      this.activity = activity;
    }

    public static View.OnClickListener create(LauchVideoActivity activity) {
      return new UpgradeClickListener(activity);
    }

    @Override public void onClick(View view) {
      activity.onVideoClick(view);
    }
  }
