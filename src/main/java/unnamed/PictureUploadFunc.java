package unnamed;

import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.alibaba.android.babylon.story.capture.service.SnipSendJob;

import rx.functions.Func0;

/**
 * Defers isPictureChecksumValid for the bound model until call() runs. Nothing happens
 * at creation.
 */
public final class PictureUploadFunc implements Func0 {
    private final SceneStorySnipModel model;

    private PictureUploadFunc(SceneStorySnipModel model) {
        this.model = model;
    }

    public static Func0 create(SceneStorySnipModel model) {
        return new PictureUploadFunc(model);
    }

    @Override
    public Object call() {
        return SnipSendJob.isPictureChecksumValid(model);
    }
}
