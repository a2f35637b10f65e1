/*
 * RxJava action bound to one PubStoryListActivity that forwards each emitted List to the
 * activity's updateSendIcon. It keeps that activity referenced for as long as the action itself is
 * held.
 */
package unnamed;

import com.alibaba.android.babylon.story.activity.PubStoryListActivity;

import java.util.List;

import rx.functions.Action1;

public final class PubStoryListAction implements Action1 {

    public static Action1 create(PubStoryListActivity activity) {
        return new PubStoryListAction(activity);
    }

    @Override
    public void call(Object object) {
        activity.updateSendIcon((List) object);
    }

    private final PubStoryListActivity activity;

    private PubStoryListAction(PubStoryListActivity activity) {
        this.activity = activity;
    }

}
