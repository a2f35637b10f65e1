/*
 * Contract for a capture screen: a caller sets the duration, video and clips, starts and stops
 * recording, queries state, resets, and reaches the hosting activity.
 */
package unnamed;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.alibaba.android.babylon.story.capture.present.VideoChecksumModel;

public interface CaptureView2 {

    void setDuration(long duration);

    void setVideo(Uri v);

    void setClips(VideoChecksumModel[] clips);

    void startRecording();

    void stopRecording();

    boolean isRecording();

    void reset();

    FragmentActivity getActivity();
}
