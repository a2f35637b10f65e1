/*
 * Page-load callback for further pages of an event's posts. It passes each non-empty page to
 * applyFeedPage with true, where the refresh callbacks pass false. Empty pages, or results without
 * posts, change nothing, and no page is written to the cache. isLastPage defers to the owner's
 * updateEndState.
 */
package com.alibaba.android.babylon.biz.event.activity;

import android.app.Activity;

import com.alibaba.android.babylon.common.base.activity.AbstractListActivity;
import com.selrovel.event.model.EventPostResult;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.ResultCursorList;

import unnamed.FeedAdapter;

class EventPostNextPageAction extends AbstractListActivity<FeedAdapter>.PageLoadCallback<EventPostResult> {
	final EventPostListActivity owner;

	EventPostNextPageAction(EventPostListActivity owner, Activity activity) {
		owner.super(activity);
		this.owner = owner;
	}

	@Override
	public void handleResult(EventPostResult result) {
		// Here the guard is isPostsMissing rather than isEventMissing, because the event itself is
		// not updated on these pages.
		if (!this.owner.isPostsMissing(result)) {
			ResultCursorList<FeedVO> feedResultList = result.getResultCursorList();
			int size = feedResultList.getValues().size();
			if (size > 0) {
				this.owner.applyFeedPage(feedResultList, true);
			}
		}
	}

	@Override
	public boolean isLastPage(EventPostResult response) {
		return this.owner.updateEndState(response);
	}
}
