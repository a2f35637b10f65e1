package unnamed;

import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.alibaba.android.babylon.story.capture.service.SnipSendJob;

import rx.functions.Func0;

/**
 * Defers isCoverChecksumValid for the bound model until call() runs. Nothing
 * happens at creation.
 */
public final class CoverUploadFunc implements Func0 {
    private final SceneStorySnipModel model;

    private CoverUploadFunc(SceneStorySnipModel model) {
        this.model = model;
    }

    public static Func0 create(SceneStorySnipModel model) {
        return new CoverUploadFunc(model);
    }

    @Override
    public Object call() {
        return SnipSendJob.isCoverChecksumValid(model);
    }
}
