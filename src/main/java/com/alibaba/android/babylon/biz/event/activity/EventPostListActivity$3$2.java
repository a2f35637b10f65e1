package com.alibaba.android.babylon.biz.event.activity;

import unnamed.SelrovelCacheHelper;

/**
 * Clears the cached posts for the owner event's id, run on the async pool.
 */
class EventPostListActivity$3$2 implements Runnable {
	final EventPostListActivity$3 callback;

	EventPostListActivity$3$2(EventPostListActivity$3 callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		SelrovelCacheHelper.getInstance().clearEvent(this.callback.owner.event.getId());
	}
}
