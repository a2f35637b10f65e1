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
 * Applies the first page of an event's posts. Only the posts are applied; the event itself is
 * left to EventAndPostsAction. An unfiltered page is also written to the cache. An empty page
 * leaves the list and the cache as they are.
 */
class EventPostFirstPageLoader extends AbstractListActivity<FeedAdapter>.RefreshLoadCallback<EventPostResult> {
    final EventPostListActivity owner;

    EventPostFirstPageLoader(EventPostListActivity owner, Activity activity) {
        owner.super(activity);
        this.owner = owner;
    }

    @Override
    public void handleResult(EventPostResult result) {
        if (owner.isEventMissing(result)) {
            return;
        }
        final ResultCursorList<FeedVO> feedResultList = result.getResultCursorList();
        if (feedResultList.getValues().size() > 0) {
            // Only the unfiltered list (filterType 0) is cached.
            if (owner.filterType.intValue() == 0) {
                final String eventId = owner.event != null ? owner.event.getId() : result.getEventVO().getId();
                ThreadPools.getAsyncPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        SelrovelCacheHelper.getInstance().saveEventPosts(eventId, feedResultList);
                    }
                });
            }
            owner.hideLoadingView();
            owner.applyFeedPage(feedResultList, false);
        }
    }

    @Override
    public boolean isLastPage(EventPostResult result) {
        return owner.updateEndState(result);
    }
}
