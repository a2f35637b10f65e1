/*
 * A MediaPlayer.OnPreparedListener that tells one SceneEditFragment when playback is prepared,
 * passing along the MediaPlayer that became ready.
 */
package unnamed;

import android.media.MediaPlayer;

import com.alibaba.android.babylon.story.capture.ui.SceneEditFragment;

public final class SceneEditPreparedListener implements MediaPlayer.OnPreparedListener {
    private final SceneEditFragment fragment;

    private SceneEditPreparedListener(SceneEditFragment sceneEditFragment) {
        this.fragment = sceneEditFragment;
    }

    public static MediaPlayer.OnPreparedListener create(SceneEditFragment sceneEditFragment) {
        return new SceneEditPreparedListener(sceneEditFragment);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The prepared player is forwarded as is, so the fragment works on the same instance that
        // fired the callback.
        this.fragment.onVideoPrepared(mediaPlayer);
    }
}
