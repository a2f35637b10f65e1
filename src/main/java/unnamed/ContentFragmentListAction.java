/*
 * create binds one StoryContentFragment to this callback, and every later emission goes to that
 * same fragment. Each value is cast to List, so a value of any other type throws
 * ClassCastException.
 */
package unnamed;

import com.alibaba.android.babylon.story.square.StoryContentFragment;

import java.util.List;

import rx.functions.Action1;

/**
 * Rx callback that passes each emitted list to the fragment's onCachedStories.
 */
public final class ContentFragmentListAction implements Action1 {
  private final StoryContentFragment fragment;

  private ContentFragmentListAction(StoryContentFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1 create(StoryContentFragment fragment) {
    return new ContentFragmentListAction(fragment);
  }

  @Override
  public void call(Object value) {
    this.fragment.onCachedStories((List) value);
  }
}
