/*
 * Holds a PictureSnipSendJob and a Context fixed through create(), the only way to build it since
 * the constructor is private; each call passes one emitted value to the job and returns whatever
 * uploadPicture returns, unchanged.
 */
package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.alibaba.android.babylon.story.capture.service.PictureSnipSendJob;

import rx.functions.Func1;

/**
 * Adapts PictureSnipSendJob.uploadPicture to Func1, binding the context. A
 * non-SceneStorySnipModel input throws ClassCastException.
 */
public final class PictureSendContextFunc implements Func1 {
    private final PictureSnipSendJob job;
    private final Context context;

    private PictureSendContextFunc(PictureSnipSendJob job, Context context) {
        this.job = job;
        this.context = context;
    }

    public static Func1 create(PictureSnipSendJob job, Context context) {
        return new PictureSendContextFunc(job, context);
    }

    @Override
    public Object call(Object o) {
        return job.uploadPicture(context, (SceneStorySnipModel) o);
    }
}
