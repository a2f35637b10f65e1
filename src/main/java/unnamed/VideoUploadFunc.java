package unnamed;

import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.alibaba.android.babylon.story.capture.service.SnipSendJob;

import rx.functions.Func0;

/**
 * Defers isVideoChecksumValid for the bound model until call() runs. Nothing happens at
 * creation.
 */
public final class VideoUploadFunc implements Func0 {
    private final SceneStorySnipModel model;

    private VideoUploadFunc(SceneStorySnipModel model) {
        this.model = model;
    }

    public static Func0 create(SceneStorySnipModel model) {
        return new VideoUploadFunc(model);
    }

    @Override
    public Object call() {
        return SnipSendJob.isVideoChecksumValid(model);
    }
}
