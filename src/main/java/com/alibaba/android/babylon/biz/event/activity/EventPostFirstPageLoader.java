package com.alibaba.android.babylon.biz.event.activity;

import android.app.Activity;

import com.alibaba.android.babylon.common.base.activity.AbstractListActivity;
import com.selrovel.event.model.EventPostResult;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.ResultCursorList;

import unnamed.FeedAdapter;
import unnamed.SelrovelCacheHelper;
import unnamed.ThreadPools;

/**
 * Refresh callback for the first page of an event's posts (loadData). It only applies posts: an
 * empty result leaves the list and cache unchanged, and the event views are not touched.
 */
class EventPostFirstPageLoader extends AbstractListActivity<FeedAdapter>.RefreshLoadCallback<EventPostResult> {
	final EventPostListActivity owner;

	EventPostFirstPageLoader(EventPostListActivity owner, Activity activity) {
		owner.super(activity);
		this.owner = owner;
	}

	@Override
	public void handleResult(EventPostResult result) {
		if (!this.owner.isEventMissing(result)) {
			ResultCursorList<FeedVO> feedResultList = result.getResultCursorList();
			int size = feedResultList.getValues().size();
			if (size > 0) {
				// Only filterType 0 is written to the cache. This loader does not set the event,
				// so the owner's may still be unknown: the result's names it then.
				if (this.owner.filterType.intValue() == 0) {
					String eventId = this.owner.event != null ? this.owner.event.getId() : result.getEventVO().getId();
					ThreadPools.getAsyncPool()
							.execute(new SavePostsTask(eventId, feedResultList));
				}
				this.owner.hideLoadingView();
				this.owner.applyFeedPage(feedResultList, false);
			}
		}
	}

	@Override
	public boolean isLastPage(EventPostResult result) {
		return this.owner.updateEndState(result);
	}

	/**
	 * Caches a page of event posts under the event's id, run on the async pool.
	 */
	static class SavePostsTask implements Runnable {
		final String eventId;
		final ResultCursorList feedResultList;

		SavePostsTask(String eventId, ResultCursorList feedResultList) {
			this.eventId = eventId;
			this.feedResultList = feedResultList;
		}

		@Override
		public void run() {
			SelrovelCacheHelper.getInstance().saveEventPosts(this.eventId, this.feedResultList);
		}
	}
}
