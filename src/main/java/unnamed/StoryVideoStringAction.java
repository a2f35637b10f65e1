/*
 * Bound to one StoryVideoActivity, it reports each emitted String through onFollowStateChanged. A
 * value of another type throws ClassCastException at the cast.
 */
package unnamed;

import com.alibaba.android.babylon.story.player.ui.StoryVideoActivity;

import rx.functions.Action1;

public final class StoryVideoStringAction implements Action1 {
  private final StoryVideoActivity activity;

  private StoryVideoStringAction(StoryVideoActivity activity) {
    this.activity = activity;
  }

  public static Action1 create(StoryVideoActivity activity) {
    return new StoryVideoStringAction(activity);
  }

  @Override
  public void call(Object value) {
    activity.onFollowStateChanged((String) value);
  }
}
