/*
 * Carries a StoryRecorder, a cover file and a VideoBean so the background cover path can post to
 * the main thread. There, run reports the segment through notifySegmentSaved when no cover was
 * saved or the clip was too short.
 */
package unnamed;

import com.duanqu.qupai.bean.VideoBean;

import java.io.File;

final class VideoReadyRunnable implements Runnable {
    private final StoryRecorder recorder;
    private final File file;
    private final VideoBean segment;

    private VideoReadyRunnable(StoryRecorder recorder, File file, VideoBean segment) {
        this.recorder = recorder;
        this.file = file;
        this.segment = segment;
    }

    public static Runnable create(StoryRecorder recorder, File file, VideoBean segment) {
        return new VideoReadyRunnable(recorder, file, segment);
    }

    @Override public void run() {
        recorder.notifySegmentSaved(file, segment);
    }
}
