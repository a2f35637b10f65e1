/*
 * Passes each emitted value, cast to Boolean, to onImageSent on the activity given to create. A
 * value of another type throws ClassCastException.
 */
package unnamed;

import com.alibaba.android.babylon.story.player.ui.StoryVideoActivity;

import rx.functions.Action1;

public final class StoryVideoBooleanAction implements Action1 {
  private final StoryVideoActivity activity;

  private StoryVideoBooleanAction(StoryVideoActivity activity) {
    this.activity = activity;
  }

  public static Action1 create(StoryVideoActivity activity) {
    return new StoryVideoBooleanAction(activity);
  }

  @Override
  public void call(Object value) {
    this.activity.onImageSent((Boolean) value);
  }
}
