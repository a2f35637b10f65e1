package com.alibaba.android.babylon.biz.event.activity;

import android.app.Activity;

import com.alibaba.android.babylon.common.base.activity.AbstractListActivity;
import com.selrovel.event.model.EventPostResult;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.ResultCursorList;

import unnamed.FeedAdapter;

/**
 * Appends a further page of an event's posts. An empty page changes nothing.
 */
class EventPostNextPageAction extends AbstractListActivity<FeedAdapter>.PageLoadCallback<EventPostResult> {
    final EventPostListActivity owner;

    EventPostNextPageAction(EventPostListActivity owner, Activity activity) {
        owner.super(activity);
        this.owner = owner;
    }

    @Override
    public void handleResult(EventPostResult result) {
        if (owner.isPostsMissing(result)) {
            return;
        }
        ResultCursorList<FeedVO> feedResultList = result.getResultCursorList();
        if (feedResultList.getValues().size() > 0) {
            owner.applyFeedPage(feedResultList, true);
        }
    }

    @Override
    public boolean isLastPage(EventPostResult result) {
        return owner.updateEndState(result);
    }
}
