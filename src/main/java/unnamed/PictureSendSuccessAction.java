package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.alibaba.android.babylon.story.capture.service.PictureSnipSendJob;

import rx.functions.Action1;

/**
 * Success handler: forwards the emitted SceneStorySnipModel, together with the bound context and
 * listener, to onSendSuccess. Any other type fails the cast.
 */
public final class PictureSendSuccessAction implements Action1 {
    private final PictureSnipSendJob job;
    private final Context context;
    private final SendJobListener listener;

    private PictureSendSuccessAction(PictureSnipSendJob job, Context context, SendJobListener listener) {
        this.job = job;
        this.context = context;
        this.listener = listener;
    }

    public static Action1 create(PictureSnipSendJob job, Context context, SendJobListener listener) {
        return new PictureSendSuccessAction(job, context, listener);
    }

    @Override
    public void call(Object o) {
        job.onSendSuccess(context, listener, (SceneStorySnipModel) o);
    }
}
