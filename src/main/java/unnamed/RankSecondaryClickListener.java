/*
 * Click listener bound to one RankActivity that passes every click and the clicked view to
 * onBackClick. Each create call returns a fresh listener holding that activity.
 */
package unnamed;

import android.view.View;

import com.alibaba.android.babylon.story.activity.RankActivity;

public final class RankSecondaryClickListener implements View.OnClickListener {

    public static View.OnClickListener create(RankActivity activity) {
        return new RankSecondaryClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.onBackClick(view);
    }

    private final RankActivity activity;

    private RankSecondaryClickListener(RankActivity activity) {
        this.activity = activity;
    }

}
