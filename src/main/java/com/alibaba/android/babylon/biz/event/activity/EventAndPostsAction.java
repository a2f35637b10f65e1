package com.alibaba.android.babylon.biz.event.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.TextView;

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
 * Refresh callback for the event post list. It updates event views, the filter bar and posts, and
 * keeps the cache in step with unfiltered results.
 */
class EventPostListActivity$3 extends AbstractListActivity<FeedAdapter>.RefreshLoadCallback<EventPostResult> {
	final EventPostListActivity owner;

	EventPostListActivity$3(EventPostListActivity owner, Activity activity) {
		owner.super(activity);
		this.owner = owner;
	}

	@Override
	public void handleResult(EventPostResult result) {
		// Marked before the access$7200 check, so a result counts as received even when it is not
		// applied.
		this.owner.resultReceived = true;
		if (!EventPostListActivity.access$7200(this.owner, result)) {
			EventPostListActivity.access$6900(this.owner, result.getEventVO());
			if (this.owner.stateHolder != null) {
				this.owner.savedState = this.owner.stateHolder.getState();
			}
			this.owner.updateEventViews();
			EventPostListActivity.access$7800(this.owner, this.owner.event);
			if (!this.owner.isBlocked()) {
				if (this.owner.isRestricted()) {
					EventPostListActivity.access$6600(this.owner, R.drawable.a4u,
							this.owner.getResources().getString(R.string.l1), "");
				} else {
					// filterType 0 or below with no filterUserId means unfiltered: the indicator
					// becomes INVISIBLE (4) and the bar GONE (8). Otherwise the bar is VISIBLE (0)
					// with the filter title.
					if (this.owner.filterType.intValue() <= 0 && TextUtils.isEmpty(this.owner.filterUserId)) {
						this.owner.getPostHelper().setSource("fromEventList");
						this.owner.filterIndicator.setVisibility(4);
						this.owner.filterBar.setVisibility(8);
					} else {
						TextView publisherTV = (TextView) this.owner.filterBar.findViewById(R.id.zz);
						publisherTV.setText(this.owner.getFilterTitle());
						this.owner.filterBar.setVisibility(0);
					}
					ResultCursorList<FeedVO> feedResultList = result.getResultCursorList();
					int size = feedResultList.getValues().size();
					if (size > 0) {
						// Only filterType 0 is cached, so filtered results never overwrite the
						// cached posts.
						if (this.owner.filterType.intValue() == 0) {
							ThreadPools.getAsyncPool()
									.execute(new EventPostListActivity$3$1(this, feedResultList));
						}
						EventPostListActivity.access$7000(this.owner, feedResultList, false);
					} else {
						// An empty unfiltered result also clears the cache, so it cannot later
						// show posts the server no longer returns.
						if (this.owner.filterType.intValue() == 0) {
							ThreadPools.getAsyncPool().execute(new EventPostListActivity$3$2(this));
						}
						this.owner.showEmptyView();
						this.owner.getPostHelper().setPosts(new ArrayList());
					}
				}
			}
		}
	}

	@Override
	public void onPostExecute() {
		this.owner.stopRefreshing();
		if (isServiceExceptionCauseByETag()) {
			List<FeedVO> list = this.owner.feedAdapter.getFeedList();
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
		this.owner.loadFinished = true;
		super.callSuperPostExecute();
		if (this.owner.progressDialog != null) {
			this.owner.progressDialog.dismiss();
		}
	}

	@Override
	public void onServiceException(ServiceException e) {
		super.onServiceException(e);
		this.owner.stopRefreshing();
		// On error "21401", the list is emptied and the cached posts and event are deleted. The
		// screen then shows R.string.l6 with R.drawable.a4u.
		if ("21401".equals(e.getError())) {
			this.owner.resultReceived = true;
			this.owner.getPostHelper().setPosts(new ArrayList());
			if (this.owner.event != null) {
				SelrovelCacheHelper.getInstance().clearEvent(this.owner.event.getId());
				SelrovelCacheHelper.getInstance().deleteEvent(this.owner.event);
			}
			EventPostListActivity.access$6500(this.owner, R.drawable.a4u, R.string.l6, 0);
			this.owner.updateMenu();
			this.owner.updateBottomBar();
		}
	}

	@Override
	public boolean isLastPage(EventPostResult response) {
		return EventPostListActivity.access$8100(this.owner, response);
	}

	@Override
	public void onNetworkException(NetworkException e) {
		super.onNetworkException(e);
		this.owner.stopRefreshing();
	}
}
