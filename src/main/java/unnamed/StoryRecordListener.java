/*
 * Callbacks StoryRecorder raises on the calling or main thread: start, progress, finish with the
 * segment list, segment creation and save, cover progress and result, pause, idle on error, and
 * clearing after a finish.
 */
package unnamed;

import android.net.Uri;

import com.duanqu.qupai.bean.VideoBean;

import java.io.File;

public interface StoryRecordListener {
    void onRecordStart();

    void onRecordProgress(long totalDuration);

    void onRecordFinished(long totalDuration, VideoBean[] videoBeanList);

    void onCoverReady(Uri coverUri);

    void onSegmentCreated(VideoBean segment);

    void onSegmentSaved(File file, VideoBean videoBean);

    void onRecordPaused();

    void onRecordIdle();

    void onFinishCleared();

    void onCoverProcessing();
}
