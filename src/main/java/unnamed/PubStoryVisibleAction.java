/*
 * RxJava action bound to one PubStoryListActivity that forwards each emitted Boolean to the
 * activity's onReadOnlyChanged. The emission is cast and unboxed, so null or another type throws.
 */
package unnamed;

import com.alibaba.android.babylon.story.activity.PubStoryListActivity;

import rx.functions.Action1;

public final class PubStoryVisibleAction implements Action1 {

    public static Action1 create(PubStoryListActivity activity) {
        return new PubStoryVisibleAction(activity);
    }

    @Override
    public void call(Object object) {
        activity.onReadOnlyChanged((Boolean) object);
    }

    private final PubStoryListActivity activity;

    private PubStoryVisibleAction(PubStoryListActivity activity) {
        this.activity = activity;
    }

}
