/*
 * Callback for a list view's scroll state changes, with AbsListView's listener signature.
 */
package unnamed;

import android.widget.AbsListView;

public interface ScrollStateListener {

	public void onScrollStateChanged(AbsListView view, int scrollState);
}
