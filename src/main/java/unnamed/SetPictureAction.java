/*
 * Stateless shared instance that sets its second argument, cast to String, as the picture of its
 * first argument, a SceneStorySnipModel; wrong types throw ClassCastException.
 */
package unnamed;

import com.alibaba.android.babylon.model.SceneStorySnipModel;

import rx.functions.Action2;

public final class SetPictureAction implements Action2 {
    private static final SetPictureAction INSTANCE = new SetPictureAction();

    private SetPictureAction() {
    }

    public static Action2 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object snipModel, Object picture) {
        ((SceneStorySnipModel) snipModel).setPicture((String) picture);
    }
}
