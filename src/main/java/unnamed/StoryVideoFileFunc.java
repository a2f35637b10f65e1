/*
 * Three send arguments are fixed at creation and the fourth comes from the stream. Each emitted
 * File joins first, second and snip in a call to sendImageToConversation, and that call's result
 * is emitted onward.
 */
package unnamed;

import com.alibaba.android.babylon.story.player.ui.StoryVideoActivity;
import com.selrovel.openapi.model.SceneStorySnipVO;

import java.io.File;

import rx.functions.Func1;

public final class StoryVideoFileFunc implements Func1 {
  private final StoryVideoActivity activity;
  private final String first;
  private final String second;
  private final SceneStorySnipVO snip;

  private StoryVideoFileFunc(StoryVideoActivity activity, String first, String second, SceneStorySnipVO snip) {
    this.activity = activity;
    this.first = first;
    this.second = second;
    this.snip = snip;
  }

  public static Func1 create(StoryVideoActivity activity, String first, String second, SceneStorySnipVO snip) {
    return new StoryVideoFileFunc(activity, first, second, snip);
  }

  @Override
  public Object call(Object value) {
    // Order matters: first and second go in as given to create, then the snip, then the emitted
    // file.
    return this.activity.sendImageToConversation(this.first, this.second, this.snip, (File) value);
  }
}
