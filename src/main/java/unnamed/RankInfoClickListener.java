/*
 * Click listener bound to one RankInfoActivity that hands every click, with the clicked view, to
 * that activity's onBackClick. Each create call makes a new listener holding the given activity.
 */
package unnamed;

import android.view.View;

import com.alibaba.android.babylon.story.activity.RankInfoActivity;

public final class RankInfoClickListener implements View.OnClickListener {

    public static View.OnClickListener create(RankInfoActivity activity) {
        return new RankInfoClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.onBackClick(view);
    }

    private final RankInfoActivity activity;

    private RankInfoClickListener(RankInfoActivity activity) {
        this.activity = activity;
    }

}
