package unnamed;

import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.alibaba.android.babylon.story.capture.service.PictureSnipSendJob;

import rx.functions.Func1;

/**
 * Binds one snip and maps each Long to bindSnipId. No job instance is needed
 * because the target is static.
 */
public final class VideoSendSnipFunc implements Func1 {
    private final SceneStorySnipModel snip;

    private VideoSendSnipFunc(SceneStorySnipModel snip) {
        this.snip = snip;
    }

    public static Func1 create(SceneStorySnipModel snip) {
        return new VideoSendSnipFunc(snip);
    }

    @Override
    public Object call(Object o) {
        return PictureSnipSendJob.bindSnipId(snip, (Long) o);
    }
}
