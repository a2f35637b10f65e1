/*
 * An Rx Action1 that captures a VideoSnipSendJob, a Context and a SendJobListener. Each Throwable
 * it receives is forwarded, with that context and listener, to the job's _lambda$sendJob$204.
 */
package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.story.capture.service.VideoSnipSendJob;

import rx.functions.Action1;

public final class SendSnipErrorAction implements Action1 {
    private final VideoSnipSendJob job;
    private final Context context;
    private final SendJobListener callback;

    private SendSnipErrorAction(VideoSnipSendJob job, Context context, SendJobListener sendJobListener) {
        this.job = job;
        this.context = context;
        this.callback = sendJobListener;
    }

    public static Action1 create(VideoSnipSendJob job, Context context, SendJobListener sendJobListener) {
        return new SendSnipErrorAction(job, context, sendJobListener);
    }

    @Override
    public void call(Object obj) {
        // The emitted object must be a Throwable; any other type throws a ClassCastException here.
        this.job._lambda$sendJob$204(this.context, this.callback, (Throwable) obj);
    }
}
