package unnamed;

import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.alibaba.android.babylon.story.capture.service.VideoSnipSendJob;

import rx.functions.Action1;

/**
 * An Rx Action1 bound to one VideoSnipSendJob that passes each emitted SceneStorySnipModel to the
 * job's _lambda$observeTranscodeVideo$205.
 */
public final class TranscodeVideoAction implements Action1 {
    private final VideoSnipSendJob job;

    private TranscodeVideoAction(VideoSnipSendJob videoSnipSendJob) {
        this.job = videoSnipSendJob;
    }

    public static Action1 create(VideoSnipSendJob videoSnipSendJob) {
        return new TranscodeVideoAction(videoSnipSendJob);
    }

    @Override
    public void call(Object obj) {
        // It returns nothing, so any effect comes from the job method it calls.
        this.job._lambda$observeTranscodeVideo$205((SceneStorySnipModel) obj);
    }
}
