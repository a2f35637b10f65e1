/*
 * The fragment is fixed once by the static create factory and cannot be replaced. Each emission is
 * cast to List before the call, so a value of another type throws ClassCastException.
 */
package unnamed;

import com.alibaba.android.babylon.story.square.StoryContentFragment;

import java.util.List;

import rx.functions.Action1;

/**
 * Rx callback that passes each emitted list to the fragment's onCachedFriends.
 */
public final class ContentFragmentShowListAction implements Action1 {
  private final StoryContentFragment fragment;

  private ContentFragmentShowListAction(StoryContentFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1 create(StoryContentFragment fragment) {
    return new ContentFragmentShowListAction(fragment);
  }

  @Override
  public void call(Object value) {
    this.fragment.onCachedFriends((List) value);
  }
}
