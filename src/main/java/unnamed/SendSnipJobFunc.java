/*
 * An Rx Func1 bound to one VideoSnipSendJob that maps each SceneStorySnipModel through the job's
 * _lambda$sendJob$202, with no context or listener involved.
 */
package unnamed;

import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.alibaba.android.babylon.story.capture.service.VideoSnipSendJob;

import rx.functions.Func1;

public final class SendSnipJobFunc implements Func1 {
    private final VideoSnipSendJob job;

    private SendSnipJobFunc(VideoSnipSendJob videoSnipSendJob) {
        this.job = videoSnipSendJob;
    }

    public static Func1 create(VideoSnipSendJob videoSnipSendJob) {
        return new SendSnipJobFunc(videoSnipSendJob);
    }

    @Override
    public Object call(Object obj) {
        // The input must be a SceneStorySnipModel, or the cast throws a ClassCastException.
        return this.job._lambda$sendJob$202((SceneStorySnipModel) obj);
    }
}
