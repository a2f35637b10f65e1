/*
 * Click listener bound to one RankActivity that routes each click and its view to onRankInfoClick.
 * RankSecondaryClickListener, for the same activity, routes clicks to onBackClick instead.
 */
package unnamed;

import android.view.View;

import com.alibaba.android.babylon.story.activity.RankActivity;

public final class RankPrimaryClickListener implements View.OnClickListener {

    public static View.OnClickListener create(RankActivity activity) {
        return new RankPrimaryClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.onRankInfoClick(view);
    }

    private final RankActivity activity;

    private RankPrimaryClickListener(RankActivity activity) {
        this.activity = activity;
    }

}
