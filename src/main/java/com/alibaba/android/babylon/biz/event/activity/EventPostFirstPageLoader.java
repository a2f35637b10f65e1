package com.alibaba.android.babylon.biz.event.activity;

import android.app.Activity;

import com.alibaba.android.babylon.common.base.activity.AbstractListActivity;
import com.selrovel.event.model.EventPostResult;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.ResultCursorList;

import unnamed.FeedAdapter;
import unnamed.ThreadPools;

/**
 * Refresh callback that only applies posts. An empty result leaves the list and cache unchanged,
 * and event views and the filter bar are not touched.
 */
class EventPostListActivity$33 extends AbstractListActivity<FeedAdapter>.RefreshLoadCallback<EventPostResult> {
	final EventPostListActivity owner;

	EventPostListActivity$33(EventPostListActivity owner, Activity activity) {
		owner.super(activity);
		this.owner = owner;
	}

	@Override
	public void handleResult(EventPostResult result) {
		if (!EventPostListActivity.access$7200(this.owner, result)) {
			ResultCursorList<FeedVO> feedResultList = result.getResultCursorList();
			int size = feedResultList.getValues().size();
			if (size > 0) {
				// Only filterType 0 is written to the cache.
				if (this.owner.filterType.intValue() == 0) {
					ThreadPools.getAsyncPool()
							.execute(new EventPostListActivity$33$1(this, feedResultList));
				}
				EventPostListActivity.access$7000(this.owner, feedResultList, false);
			}
		}
	}
}
