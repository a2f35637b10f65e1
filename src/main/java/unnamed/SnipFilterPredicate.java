package unnamed;

import com.alibaba.android.babylon.story.player.ui.StoryVideoActivity;
import com.selrovel.openapi.model.SceneStorySnipVO;

/**
 * The predicate is stateless, so one shared instance serves all callers. It is true for snips that
 * have their media (isSnipEmpty false): FluentList.filter keeps those, so the player skips empty ones.
 */
public final class SnipFilterPredicate implements Predicate {
  private static final SnipFilterPredicate instance = new SnipFilterPredicate();

  private SnipFilterPredicate() {
  }

  public static Predicate getInstance() {
    return instance;
  }

  @Override
  public boolean test(Object value) {
    return !StoryVideoActivity.isSnipEmpty((SceneStorySnipVO) value);
  }
}
