package unnamed;

import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.alibaba.android.babylon.story.capture.service.PictureSnipSendJob;

import rx.functions.Func1;

/**
 * Adapts PictureSnipSendJob.sendVideoSnip to Func1. The input must be a SceneStorySnipModel
 * or the cast throws.
 */
public final class PictureSendFunc implements Func1 {
    private final PictureSnipSendJob job;

    private PictureSendFunc(PictureSnipSendJob job) {
        this.job = job;
    }

    public static Func1 create(PictureSnipSendJob job) {
        return new PictureSendFunc(job);
    }

    @Override
    public Object call(Object o) {
        return job.sendVideoSnip((SceneStorySnipModel) o);
    }
}
