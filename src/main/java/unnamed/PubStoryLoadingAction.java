/*
 * RxJava action bound to one PubStoryListActivity that passes each emitted Boolean to
 * setBottomVisible. A null or non-Boolean emission fails in the cast or the unboxing.
 */
package unnamed;

import com.alibaba.android.babylon.story.activity.PubStoryListActivity;

import rx.functions.Action1;

public final class PubStoryLoadingAction implements Action1 {

    public static Action1 create(PubStoryListActivity activity) {
        return new PubStoryLoadingAction(activity);
    }

    @Override
    public void call(Object object) {
        activity.setBottomVisible((Boolean) object);
    }

    private final PubStoryListActivity activity;

    private PubStoryLoadingAction(PubStoryListActivity activity) {
        this.activity = activity;
    }

}
