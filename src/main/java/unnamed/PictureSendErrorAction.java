package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.story.capture.service.PictureSnipSendJob;

import rx.functions.Action1;

/**
 * Error handler: forwards the Throwable, together with the bound context and listener, to
 * onSendError. Any other input fails the cast.
 */
public final class PictureSendErrorAction implements Action1 {
    private final PictureSnipSendJob job;
    private final Context context;
    private final SendJobListener listener;

    private PictureSendErrorAction(PictureSnipSendJob job, Context context, SendJobListener listener) {
        this.job = job;
        this.context = context;
        this.listener = listener;
    }

    public static Action1 create(PictureSnipSendJob job, Context context, SendJobListener listener) {
        return new PictureSendErrorAction(job, context, listener);
    }

    @Override
    public void call(Object o) {
        job.onSendError(context, listener, (Throwable) o);
    }
}
