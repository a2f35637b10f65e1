package com.alibaba.android.babylon.biz.event.activity;

import android.app.Activity;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.AbstractListActivity;
import com.selrovel.event.model.EventPostResult;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.ResultCursorList;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import unnamed.FeedAdapter;
import unnamed.SelrovelCacheHelper;
import unnamed.ThreadPools;

/**
 * Refresh callback for the event together with its first page of posts (loadEventAndPostList). It
 * updates the event and its views and the posts, and keeps the cache in step with unfiltered
 * results.
 */
class EventAndPostsAction extends AbstractListActivity<FeedAdapter>.RefreshLoadCallback<EventPostResult> {
	final EventPostListActivity owner;

	EventAndPostsAction(EventPostListActivity owner, Activity activity) {
		owner.super(activity);
		this.owner = owner;
	}

	@Override
	public void handleResult(EventPostResult result) {
		if (!this.owner.isEventMissing(result)) {
			this.owner.updateEvent(result.getEventVO());
			this.owner.refreshEventUi();
			this.owner.saveEventAsync(this.owner.event);
			this.owner.hideLoadingView();
			// With readPosts false or the event unavailable, refreshEventUi has put up the empty
			// state and no posts are shown. The publisher bar is shown by onListScroll once
			// applyFeedPage has run.
			if (!this.owner.hasUnreadPosts() && !this.owner.isUnavailable()) {
				ResultCursorList<FeedVO> feedResultList = result.getResultCursorList();
				int size = feedResultList.getValues().size();
				if (size > 0) {
					// Only filterType 0 is cached, so filtered results never overwrite the
					// cached posts.
					if (this.owner.filterType.intValue() == 0) {
						ThreadPools.getAsyncPool()
								.execute(new SavePostsTask(feedResultList));
					}
					this.owner.applyFeedPage(feedResultList, false);
				} else {
					// An empty unfiltered result also clears the cache, so it cannot later
					// show posts the server no longer returns.
					if (this.owner.filterType.intValue() == 0) {
						ThreadPools.getAsyncPool().execute(new ClearPostsTask());
					}
					this.owner.getFeedAdapter().replaceItems(new ArrayList<FeedVO>());
					this.owner.showEmptyStateByStatus();
				}
			}
		}
	}

	@Override
	public void onPostExecute() {
		this.owner.refreshListView.onRefreshComplete();
		if (isServiceExceptionCauseByETag()) {
			List<FeedVO> list = this.owner.getFeedAdapter().getItems();
			if (list != null) {
				// After an ETag-caused exception, the footer shows only for a full multiple of the
				// page size. For example, 40 posts with page size 20 shows it; 35 hides it.
				if (list.size() > 0 && list.size() % this.owner.getPageSize() == 0) {
					this.owner.showFooter();
				} else {
					this.owner.hideFooter();
				}
			}
		} else {
			this.owner.finishLoad();
		}
		this.owner.loadingIdle = true;
		super.callSuperPostExecute();
		if (this.owner.progressDialog != null) {
			this.owner.progressDialog.dismiss();
		}
	}

	@Override
	public void onServiceException(ServiceException e) {
		super.onServiceException(e);
		this.owner.refreshListView.onRefreshComplete();
		// On error "21401" the event is gone or closed to the user: the list is emptied and the
		// cached posts and event are deleted. The screen then shows R.string.l6 with
		// R.drawable.a4u, and the settings and share buttons are hidden.
		if ("21401".equals(e.getError())) {
			this.owner.accessDenied = true;
			this.owner.getFeedAdapter().replaceItems(new ArrayList<FeedVO>());
			if (this.owner.event != null) {
				SelrovelCacheHelper.getInstance().clearEvent(this.owner.event.getId());
				SelrovelCacheHelper.getInstance().deleteEvent(this.owner.event);
			}
			this.owner.showEmptyState(R.drawable.a4u, R.string.l6, 0);
			this.owner.hideSettingsButton();
			this.owner.hideShareButton();
		}
	}

	@Override
	public boolean isLastPage(EventPostResult response) {
		return this.owner.updateEndState(response);
	}

	@Override
	public void onNetworkException(NetworkException e) {
		super.onNetworkException(e);
		this.owner.refreshListView.onRefreshComplete();
	}

	/**
	 * Caches a page of event posts under the owner event's id, run on the async pool.
	 */
	class SavePostsTask implements Runnable {
		final ResultCursorList feedResultList;

		SavePostsTask(ResultCursorList feedResultList) {
			this.feedResultList = feedResultList;
		}

		@Override
		public void run() {
			SelrovelCacheHelper.getInstance().saveEventPosts(owner.event.getId(), this.feedResultList);
		}
	}

	/**
	 * Clears the cached posts for the owner event's id, run on the async pool.
	 */
	class ClearPostsTask implements Runnable {
		@Override
		public void run() {
			SelrovelCacheHelper.getInstance().clearEvent(owner.event.getId());
		}
	}
}
