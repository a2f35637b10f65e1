/*
 * An Rx Action1 that captures a VideoSnipSendJob, a Context and a SendJobListener when it is
 * created. Each emitted SceneStorySnipModel is forwarded, together with that context and listener,
 * to the job's _lambda$sendJob$203. SendSnipErrorAction takes the same three values for the
 * Throwable case.
 */
package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.alibaba.android.babylon.story.capture.service.VideoSnipSendJob;

import rx.functions.Action1;

public final class SendSnipAction implements Action1 {
    private final VideoSnipSendJob job;
    private final Context context;
    private final SendJobListener callback;

    private SendSnipAction(VideoSnipSendJob job, Context context, SendJobListener sendJobListener) {
        this.job = job;
        this.context = context;
        this.callback = sendJobListener;
    }

    public static Action1 create(VideoSnipSendJob job, Context context, SendJobListener sendJobListener) {
        return new SendSnipAction(job, context, sendJobListener);
    }

    @Override
    public void call(Object obj) {
        // The argument order differs from the constructor: context, then callback, then the model
        // cast from the emitted value.
        this.job._lambda$sendJob$203(this.context, this.callback, (SceneStorySnipModel) obj);
    }
}
