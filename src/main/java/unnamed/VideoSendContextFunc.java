/*
 * Holds a VideoSnipSendJob and a Context bound in create(); each call casts the emitted value to
 * SceneStorySnipModel and returns the job's _lambda$sendJob$199 result for it, so other types
 * throw ClassCastException.
 */
package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.alibaba.android.babylon.story.capture.service.VideoSnipSendJob;

import rx.functions.Func1;

public final class VideoSendContextFunc implements Func1 {
    private final VideoSnipSendJob job;
    private final Context context;

    private VideoSendContextFunc(VideoSnipSendJob job, Context context) {
        this.job = job;
        this.context = context;
    }

    public static Func1 create(VideoSnipSendJob job, Context context) {
        return new VideoSendContextFunc(job, context);
    }

    @Override
    public Object call(Object o) {
        return job._lambda$sendJob$199(context, (SceneStorySnipModel) o);
    }
}
