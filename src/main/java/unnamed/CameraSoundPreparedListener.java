/*
 * Adapts a Func0 to MediaPlayer's prepared callback: when the player reports it is prepared, the
 * stored callback runs and its return value is discarded.
 */
package unnamed;

import android.media.MediaPlayer;

import rx.functions.Func0;

final class CameraSoundPreparedListener implements MediaPlayer.OnPreparedListener {

    private final Func0 callback;

    private CameraSoundPreparedListener(Func0 callback) {
        this.callback = callback;
    }
    public static MediaPlayer.OnPreparedListener create(Func0 callback) {
        return new CameraSoundPreparedListener(callback);
    }
    @Override
    public void onPrepared(MediaPlayer mp) {
        callback.call();
    }
}
