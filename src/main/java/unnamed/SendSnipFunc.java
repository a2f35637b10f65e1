/*
 * An Rx Func1 that maps each SceneStorySnipModel through VideoSnipSendJob._lambda$sendJob$201,
 * together with the Context captured by create, and returns whatever that method yields.
 */
package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.alibaba.android.babylon.story.capture.service.VideoSnipSendJob;

import rx.functions.Func1;

public final class SendSnipFunc implements Func1 {
    private final VideoSnipSendJob job;
    private final Context context;

    private SendSnipFunc(VideoSnipSendJob videoSnipSendJob, Context context) {
        this.job = videoSnipSendJob;
        this.context = context;
    }

    public static Func1 create(VideoSnipSendJob videoSnipSendJob, Context context) {
        return new SendSnipFunc(videoSnipSendJob, context);
    }

    @Override
    public Object call(Object obj) {
        // The result is typed as Object, so the type passed downstream is whatever that method
        // returns.
        return this.job._lambda$sendJob$201(this.context, (SceneStorySnipModel) obj);
    }
}
