/*
 * Fixes a boolean at creation. For each SceneStorySnipModel it receives, it returns whatever the
 * static StoryContentFragment.resolveSendStatus gives for that flag and model.
 */
package unnamed;

import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.alibaba.android.babylon.story.square.StoryContentFragment;

import rx.functions.Func1;

public final class SnipModelFilterFunc implements Func1 {
  private final boolean flag;

  private SnipModelFilterFunc(boolean flag) {
    this.flag = flag;
  }

  public static Func1 create(boolean flag) {
    return new SnipModelFilterFunc(flag);
  }

  @Override
  public Object call(Object value) {
    return StoryContentFragment.resolveSendStatus(this.flag, (SceneStorySnipModel) value);
  }
}
