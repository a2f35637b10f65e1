/*
 * An Rx Func1 that keeps one SceneStorySnipModel. For each Long it receives, it returns the result
 * of the static VideoSnipSendJob._lambda$observeVideoSendSnip$206 applied to that model and the
 * Long.
 */
package unnamed;

import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.alibaba.android.babylon.story.capture.service.VideoSnipSendJob;

import rx.functions.Func1;

public final class VideoSendSnipFunc2 implements Func1 {
    private final SceneStorySnipModel model;

    private VideoSendSnipFunc2(SceneStorySnipModel sceneStorySnipModel) {
        this.model = sceneStorySnipModel;
    }

    public static Func1 create(SceneStorySnipModel sceneStorySnipModel) {
        return new VideoSendSnipFunc2(sceneStorySnipModel);
    }

    @Override
    public Object call(Object obj) {
        // The model stays fixed across calls; only the Long argument changes from one call to the
        // next.
        return VideoSnipSendJob._lambda$observeVideoSendSnip$206(this.model, (Long) obj);
    }
}
