package unnamed;

import com.alibaba.android.babylon.story.player.ui.StoryVideoActivity$12;

import rx.functions.Action1;

/**
 * Reports each transcode error to the callback's onShareFailed.
 */
public final class TranscodeErrorAction implements Action1 {
  private final StoryVideoActivity$12 callback;

  private TranscodeErrorAction(StoryVideoActivity$12 callback) {
    this.callback = callback;
  }

  public static Action1 create(StoryVideoActivity$12 callback) {
    return new TranscodeErrorAction(callback);
  }

  @Override
  public void call(Object value) {
    this.callback.onShareFailed((Throwable) value);
  }
}
