package unnamed;

import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.alibaba.android.babylon.story.capture.service.SnipSendJob;

import java.util.Map;

import rx.functions.Action2;
import rx.functions.Func1;

/**
 * Binds the job, action, model and file path, then forwards each emitted Map to
 * onFileUploaded. A non-Map input fails the cast.
 */
public final class UploadFileFunc implements Func1 {
    private final SnipSendJob job;
    private final Action2 action;
    private final SceneStorySnipModel model;
    private final String filePath;

    private UploadFileFunc(SnipSendJob job, Action2 action, SceneStorySnipModel model, String filePath) {
        this.job = job;
        this.action = action;
        this.model = model;
        this.filePath = filePath;
    }

    public static Func1 create(SnipSendJob job, Action2 action, SceneStorySnipModel model, String filePath) {
        return new UploadFileFunc(job, action, model, filePath);
    }

    @Override
    public Object call(Object o) {
        return job.onFileUploaded(action, model, filePath, (Map) o);
    }
}
