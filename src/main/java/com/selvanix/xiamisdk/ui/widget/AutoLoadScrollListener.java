/*
 * Runs a load callback when an AbsListView comes to rest with its last item on screen, as used for
 * loading more rows at the end of a list. onScroll keeps the index of the last visible row, and
 * onScrollStateChanged compares it with the list's item count once scrolling goes idle; nothing
 * fires until setEnable(true) is called.
 */
package com.selvanix.xiamisdk.ui.widget;

import android.view.View;
import android.widget.AbsListView;

public class AutoLoadScrollListener implements AbsListView.OnScrollListener {
	
	final Runnable mLoadRunnable;
	final View mLoading;
	
	boolean mIsEnable = false;
	int mTotalCount = 0;
	int mLastItem = 0; //index

	public AutoLoadScrollListener(Runnable loadRunnable) {
		this.mLoadRunnable = loadRunnable;
		this.mLoading = null;
	}

	public AutoLoadScrollListener(Runnable loadRunnable, View loadingView) {
		this.mLoadRunnable = loadRunnable;
		/* 需要设置id progress */
		this.mLoading = loadingView.findViewById(android.R.id.progress);
	}

	public void setEnable(boolean e) {
		this.mIsEnable = e;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Index of the last visible row, e.g. first 10 with 5 visible gives 14.
		this.mLastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (mIsEnable && (mLastItem >= view.getCount() - 1)) {
				if(mLoadRunnable!=null)
					mLoadRunnable.run();
			}
		}
	}
}
