package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.story.capture.service.SnipSendJob;
import com.selrovel.sdk.android.spi.http.Callback;

import rx.functions.Action1;

/**
 * Binds the context and file path, then forwards each emitted Callback to
 * uploadImageSlice. Other input types fail the cast.
 */
public final class ImageUploadAction implements Action1 {
    private final SnipSendJob job;
    private final Context context;
    private final String filePath;

    private ImageUploadAction(SnipSendJob job, Context context, String filePath) {
        this.job = job;
        this.context = context;
        this.filePath = filePath;
    }

    public static Action1 create(SnipSendJob job, Context context, String filePath) {
        return new ImageUploadAction(job, context, filePath);
    }

    @Override
    public void call(Object o) {
        job.uploadImageSlice(context, filePath, (Callback) o);
    }
}
