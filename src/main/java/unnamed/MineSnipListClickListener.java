/*
 * A click listener bound to one MineSnipListActivity that forwards every click, along with its
 * view, to the activity's onBackClick. Because the constructor is private, create is the only way
 * to obtain one.
 */
package unnamed;

import android.view.View;

import com.alibaba.android.babylon.story.mine.MineSnipListActivity;

public final class MineSnipListClickListener implements View.OnClickListener {
    private final MineSnipListActivity activity;

    private MineSnipListClickListener(MineSnipListActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MineSnipListActivity activity) {
        return new MineSnipListClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.onBackClick(view);
    }
}
