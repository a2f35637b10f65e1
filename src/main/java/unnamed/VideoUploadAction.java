package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.alibaba.android.babylon.story.capture.service.SnipSendJob;
import com.selrovel.sdk.android.spi.http.Callback;

import rx.functions.Action1;

/**
 * Binds the context and model, then forwards each emitted Callback to
 * uploadVideoSlice. An input that is not a Callback fails the cast.
 */
public final class VideoUploadAction implements Action1 {
    private final SnipSendJob job;
    private final Context context;
    private final SceneStorySnipModel model;

    private VideoUploadAction(SnipSendJob job, Context context, SceneStorySnipModel model) {
        this.job = job;
        this.context = context;
        this.model = model;
    }

    public static Action1 create(SnipSendJob job, Context context, SceneStorySnipModel model) {
        return new VideoUploadAction(job, context, model);
    }

    @Override
    public void call(Object o) {
        job.uploadVideoSlice(context, model, (Callback) o);
    }
}
