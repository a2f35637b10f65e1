/*
 * Adapts MediaPlayer completion to StoryRecordingFragment.onCameraSoundCompletion. It passes along
 * the player and the Func0 action captured at creation. Instances are made only through create.
 */
package unnamed;

import android.media.MediaPlayer;

import rx.functions.Func0;

final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    private final StoryRecordingFragment target;
    private final Func0                  action;

    private MediaCompletionListener(StoryRecordingFragment target, Func0 action) {
        this.target = target;
        this.action = action;
    }

    public static MediaPlayer.OnCompletionListener create(StoryRecordingFragment target, Func0 action) {
        return new MediaCompletionListener(target, action);
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        target.onCameraSoundCompletion(action, player);
    }
}
