/*
 * Bound to one StoryVideoActivity. Each value is cast to Intent and passed to
 * putChangeIndexExtras, which decides what extras the intent gets.
 */
package unnamed;

import android.content.Intent;

import com.alibaba.android.babylon.story.player.ui.StoryVideoActivity;

public final class StoryVideoIntentConsumer implements IntentConsumer {
  private final StoryVideoActivity activity;

  private StoryVideoIntentConsumer(StoryVideoActivity activity) {
    this.activity = activity;
  }

  public static IntentConsumer create(StoryVideoActivity activity) {
    return new StoryVideoIntentConsumer(activity);
  }

  @Override
  public void accept(Object value) {
    this.activity.putChangeIndexExtras((Intent) value);
  }
}
