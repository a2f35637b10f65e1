package com.alibaba.android.babylon.biz.event.activity;

import android.app.Activity;

import com.alibaba.android.babylon.common.base.activity.AbstractListActivity;
import com.selrovel.event.model.EventPostResult;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.ResultCursorList;

import unnamed.FeedAdapter;

/**
 * Paging callback: applies further pages with true where the refresh callbacks pass false. An
 * empty page changes nothing.
 */
class EventPostListActivity$4 extends AbstractListActivity<FeedAdapter>.PageLoadCallback<EventPostResult> {
	final EventPostListActivity owner;

	EventPostListActivity$4(EventPostListActivity owner, Activity activity) {
		owner.super(activity);
		this.owner = owner;
	}

	@Override
	public void handleResult(EventPostResult result) {
		if (!EventPostListActivity.access$8600(this.owner, result)) {
			ResultCursorList<FeedVO> feedResultList = result.getResultCursorList();
			int size = feedResultList.getValues().size();
			if (size > 0) {
				EventPostListActivity.access$7000(this.owner, feedResultList, true);
			}
		}
	}

	@Override
	public boolean isLastPage(EventPostResult response) {
		return EventPostListActivity.access$8100(this.owner, response);
	}
}
