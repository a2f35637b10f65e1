/*
 * Built when the class loads and reachable only through getInstance, since the constructor is
 * private. call casts the value to Throwable, so an emission of any other type throws
 * ClassCastException.
 */
package unnamed;

import com.alibaba.android.babylon.story.square.StoryContentFragment;

import rx.functions.Action1;

/**
 * Stateless shared instance that forwards each Throwable to the static ignoreFriendsError.
 */
public final class ContentFragmentFailureAction implements Action1 {
  private static final ContentFragmentFailureAction instance = new ContentFragmentFailureAction();

  private ContentFragmentFailureAction() {
  }

  public static Action1 getInstance() {
    return instance;
  }

  @Override
  public void call(Object value) {
    StoryContentFragment.ignoreFriendsError((Throwable) value);
  }
}
