/*
 * Bound to the StoryVideoActivity passed to create. Each Throwable the stream delivers is cast and
 * handed to onImageSendFailed.
 */
package unnamed;

import com.alibaba.android.babylon.story.player.ui.StoryVideoActivity;

import rx.functions.Action1;

public final class StoryVideoErrorAction implements Action1 {
  private final StoryVideoActivity activity;

  private StoryVideoErrorAction(StoryVideoActivity activity) {
    this.activity = activity;
  }

  public static Action1 create(StoryVideoActivity activity) {
    return new StoryVideoErrorAction(activity);
  }

  @Override
  public void call(Object value) {
    this.activity.onImageSendFailed((Throwable) value);
  }
}
