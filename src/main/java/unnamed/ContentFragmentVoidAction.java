package unnamed;

import com.alibaba.android.babylon.story.square.StoryContentFragment;

import rx.functions.Action0;

/**
 * Completion callback that calls onNearbyFinished on the fragment it was created with.
 */
public final class ContentFragmentVoidAction implements Action0 {
  private final StoryContentFragment fragment;

  private ContentFragmentVoidAction(StoryContentFragment fragment) {
    this.fragment = fragment;
  }

  public static Action0 create(StoryContentFragment fragment) {
    return new ContentFragmentVoidAction(fragment);
  }

  @Override
  public void call() {
    this.fragment.onNearbyFinished();
  }
}
