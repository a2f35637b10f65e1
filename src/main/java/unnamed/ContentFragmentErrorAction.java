package unnamed;

import com.alibaba.android.babylon.story.square.StoryContentFragment;

import rx.functions.Action1;

/**
 * Stateless shared instance that forwards each Throwable to the static ignoreCacheError.
 */
public final class ContentFragmentErrorAction implements Action1 {
  private static final ContentFragmentErrorAction instance = new ContentFragmentErrorAction();

  private ContentFragmentErrorAction() {
  }

  public static Action1 getInstance() {
    return instance;
  }

  @Override
  public void call(Object value) {
    StoryContentFragment.ignoreCacheError((Throwable) value);
  }
}
