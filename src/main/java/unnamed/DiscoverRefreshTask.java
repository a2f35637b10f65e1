/*
 * Runnable that, when run, passes its fragment to DiscoverSquareFragment.updateFragmentVisibility;
 * the fragment stays referenced until the task is dropped.
 */
package unnamed;

import com.alibaba.android.babylon.biz.discover.DiscoverSquareFragment;

public final class DiscoverRefreshTask implements Runnable {
  private final DiscoverSquareFragment fragment;

  private DiscoverRefreshTask(DiscoverSquareFragment fragment) {
    this.fragment = fragment;
  }

  public static Runnable create(DiscoverSquareFragment fragment) {
    return new DiscoverRefreshTask(fragment);
  }

  @Override public void run() {
    DiscoverSquareFragment.updateFragmentVisibility(fragment);
  }
}
