/*
 * Holds no state. Every isSendAllowed query calls the static StoryVideoActivity.isSharingSupported
 * again, and nothing is cached here.
 */
package unnamed;

import com.alibaba.android.babylon.story.player.ui.StoryVideoActivity;

public final class StoryVideoCondition implements ChatMessageSender.SendCondition {
  private static final StoryVideoCondition instance = new StoryVideoCondition();

  private StoryVideoCondition() {
  }

  public static ChatMessageSender.SendCondition getInstance() {
    return instance;
  }

  @Override
  public boolean isSendAllowed() {
    return StoryVideoActivity.isSharingSupported();
  }
}
