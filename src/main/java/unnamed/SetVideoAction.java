/*
 * Stateless shared instance that sets its second argument, cast to String, as the video of its
 * first argument, a SceneStorySnipModel; wrong types throw ClassCastException.
 */
package unnamed;

import com.alibaba.android.babylon.model.SceneStorySnipModel;

import rx.functions.Action2;

public final class SetVideoAction implements Action2 {
    private static final SetVideoAction INSTANCE = new SetVideoAction();

    private SetVideoAction() {
    }

    public static Action2 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object snipModel, Object video) {
        ((SceneStorySnipModel) snipModel).setVideo((String) video);
    }
}
