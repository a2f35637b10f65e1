/*
 * Stateless shared instance that writes its second argument, cast to String, as the cover image
 * URL of its first argument, a SceneStorySnipModel; wrong types throw ClassCastException.
 */
package unnamed;

import com.alibaba.android.babylon.model.SceneStorySnipModel;

import rx.functions.Action2;

public final class SetCoverImageAction implements Action2 {
    private static final SetCoverImageAction INSTANCE = new SetCoverImageAction();

    private SetCoverImageAction() {
    }

    public static Action2 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object snipModel, Object coverImgUrl) {
        ((SceneStorySnipModel) snipModel).setCoverImgUrl((String) coverImgUrl);
    }
}
