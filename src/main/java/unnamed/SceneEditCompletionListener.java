/*
 * A MediaPlayer.OnCompletionListener that reports the end of playback to one SceneEditFragment,
 * passing along the MediaPlayer that finished.
 */
package unnamed;

import android.media.MediaPlayer;

import com.alibaba.android.babylon.story.capture.ui.SceneEditFragment;

public final class SceneEditCompletionListener implements MediaPlayer.OnCompletionListener {
    private final SceneEditFragment fragment;

    private SceneEditCompletionListener(SceneEditFragment sceneEditFragment) {
        this.fragment = sceneEditFragment;
    }

    public static MediaPlayer.OnCompletionListener create(SceneEditFragment sceneEditFragment) {
        return new SceneEditCompletionListener(sceneEditFragment);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The player given by the MediaPlayer callback is passed on unchanged; this class stores
        // no player of its own.
        this.fragment.onVideoCompletion(mediaPlayer);
    }
}
