package com.alibaba.android.babylon.biz.event.activity;

import com.selrovel.openapi.model.ResultCursorList;

import unnamed.SelrovelCacheHelper;

/**
 * Caches a page of event posts under the owner event's id, run on the async pool.
 */
class EventPostListActivity$33$1 implements Runnable {
	final EventPostListActivity$33 callback;
	final ResultCursorList feedResultList;

	EventPostListActivity$33$1(EventPostListActivity$33 callback, ResultCursorList feedResultList) {
		this.callback = callback;
		this.feedResultList = feedResultList;
	}

	@Override
	public void run() {
		SelrovelCacheHelper.getInstance().saveEventPosts(this.callback.owner.event.getId(), this.feedResultList);
	}
}
