/*
 * RxJava function that holds one editable flag, fixed at create. It passes that flag and each
 * SceneStorySnipModel it receives to PubStoryListActivity.getSnipStatus, and returns that result
 * unchanged.
 */
package unnamed;

import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.alibaba.android.babylon.story.activity.PubStoryListActivity;

import rx.functions.Func1;

public final class PubStorySnipFunc implements Func1 {

    public static Func1 create(boolean editable) {
        return new PubStorySnipFunc(editable);
    }

    @Override
    public Object call(Object object) {
        return PubStoryListActivity.getSnipStatus(editable, (SceneStorySnipModel) object);
    }

    private final boolean editable;

    private PubStorySnipFunc(boolean editable) {
        this.editable = editable;
    }

}
