package unnamed;

import android.content.Intent;

import com.alibaba.android.babylon.story.square.StoryContentFragment;

/**
 * Stateless shared instance that passes each Intent to putEditableExtra.
 */
public final class StoryContentIntentConsumer implements IntentConsumer {
  private static final StoryContentIntentConsumer instance = new StoryContentIntentConsumer();

  private StoryContentIntentConsumer() {
  }

  public static IntentConsumer getInstance() {
    return instance;
  }

  @Override
  public void accept(Object value) {
    StoryContentFragment.putEditableExtra((Intent) value);
  }
}
