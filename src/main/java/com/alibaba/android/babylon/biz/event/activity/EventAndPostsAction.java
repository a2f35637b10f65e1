package com.alibaba.android.babylon.biz.event.activity;

import android.app.Activity;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.AbstractListActivity;
import com.selrovel.event.model.EventPostResult;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.ResultCursorList;
import com.selrovel.sdk.android.exception.ServiceException;

import java.util.ArrayList;

import unnamed.FeedAdapter;
import unnamed.SelrovelCacheHelper;
import unnamed.ThreadPools;

/**
 * Applies an event together with its first page of posts: the event replaces the one shown and is
 * cached, then the posts are shown while the user may read them. The unfiltered list is kept in
 * step with the cache, an empty one clearing it.
 */
class EventAndPostsAction extends AbstractListActivity<FeedAdapter>.RefreshLoadCallback<EventPostResult> {
    final EventPostListActivity owner;

    EventAndPostsAction(EventPostListActivity owner, Activity activity) {
        owner.super(activity);
        this.owner = owner;
    }

    @Override
    public void handleResult(EventPostResult result) {
        if (owner.isEventMissing(result)) {
            return;
        }
        owner.updateEvent(result.getEventVO());
        owner.refreshEventUi();
        owner.saveEventAsync(owner.event);
        owner.hideLoadingView();
        if (owner.hasUnreadPosts() || owner.isUnavailable()) {
            return;
        }
        final String eventId = owner.event.getId();
        final ResultCursorList<FeedVO> feedResultList = result.getResultCursorList();
        if (feedResultList.getValues().size() > 0) {
            if (owner.filterType.intValue() == 0) {
                ThreadPools.getAsyncPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        SelrovelCacheHelper.getInstance().saveEventPosts(eventId, feedResultList);
                    }
                });
            }
            owner.applyFeedPage(feedResultList, false);
        } else {
            // An empty unfiltered result clears the cache, so it cannot later show posts the
            // server no longer returns.
            if (owner.filterType.intValue() == 0) {
                ThreadPools.getAsyncPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        SelrovelCacheHelper.getInstance().clearEvent(eventId);
                    }
                });
            }
            owner.getFeedAdapter().replaceItems(new ArrayList<FeedVO>());
            owner.showEmptyStateByStatus();
        }
    }

    @Override
    public boolean isLastPage(EventPostResult result) {
        return owner.updateEndState(result);
    }

    @Override
    public void onPostExecute() {
        super.onPostExecute();
        if (owner.progressDialog != null) {
            owner.progressDialog.dismiss();
        }
    }

    /**
     * Error "21401" means the event is gone or closed to the user: the list is emptied, the cached
     * posts and event are deleted and the screen says so.
     */
    @Override
    public void onServiceException(ServiceException e) {
        super.onServiceException(e);
        if ("21401".equals(e.getError())) {
            owner.accessDenied = true;
            owner.getFeedAdapter().replaceItems(new ArrayList<FeedVO>());
            if (owner.event != null) {
                SelrovelCacheHelper.getInstance().clearEvent(owner.event.getId());
                SelrovelCacheHelper.getInstance().deleteEvent(owner.event);
            }
            owner.showEmptyState(R.drawable.a4u, R.string.l6, 0);
            owner.hideSettingsButton();
            owner.hideShareButton();
        }
    }
}
