package unnamed;

import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.alibaba.android.babylon.story.capture.service.SnipSendJob;

import rx.functions.Action1;

/**
 * Forwards each emitted SceneStorySnipModel to updateSnipAfterUpload. Other input
 * types fail the cast with ClassCastException.
 */
public final class UploadFileAction implements Action1 {
    private final SnipSendJob job;

    private UploadFileAction(SnipSendJob job) {
        this.job = job;
    }

    public static Action1 create(SnipSendJob job) {
        return new UploadFileAction(job);
    }

    @Override
    public void call(Object o) {
        job.updateSnipAfterUpload((SceneStorySnipModel) o);
    }
}
