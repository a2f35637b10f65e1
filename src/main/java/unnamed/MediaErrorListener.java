/*
 * Forwards MediaPlayer errors to StoryRecordingFragment.onCameraSoundError together with the
 * captured Func0 action. The fragment's boolean tells MediaPlayer whether the error was handled;
 * false also triggers the completion listener.
 */
package unnamed;

import android.media.MediaPlayer;

import rx.functions.Func0;

final class MediaErrorListener implements MediaPlayer.OnErrorListener {
    private final StoryRecordingFragment target;
    private final Func0                  action;

    private MediaErrorListener(StoryRecordingFragment target, Func0 action) {
        this.target = target;
        this.action = action;
    }

    public static MediaPlayer.OnErrorListener create(StoryRecordingFragment target, Func0 action) {
        return new MediaErrorListener(target, action);
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        return target.onCameraSoundError(action, player, what, extra);
    }
}
