package com.alibaba.android.babylon.biz.friend.fragment;

import android.app.Activity;

import com.alibaba.android.babylon.common.base.fragment.AbtractListFragment;
import com.selrovel.openapi.model.FriendNotificationVO;
import com.selrovel.openapi.model.ResultCursorList;

import unnamed.FriendNotificationAdapter;

/**
 * Load-more callback for notifications. It appends the page, then advances nextCursor to the
 * cursor the response returns.
 */
class FriendNotificationFragment$1 extends AbtractListFragment<FriendNotificationAdapter>.ListLoadCallback<ResultCursorList<FriendNotificationVO>> {
    final FriendNotificationFragment friendNotificationFragment;
    
    FriendNotificationFragment$1(FriendNotificationFragment friendNotificationFragment, Activity x0) {
        this.friendNotificationFragment = friendNotificationFragment;
        friendNotificationFragment.super(x0);
    }
    
    @Override
    public void handleResult(Object result) {
        // Unchecked cast; any result that is not a ResultCursorList fails here with
        // ClassCastException.
        applyMoreResult((ResultCursorList<FriendNotificationVO>) result);
    }
    
    public void applyMoreResult(ResultCursorList<FriendNotificationVO> result) {
        friendNotificationFragment.notificationAdapter.setMoreList(result.getValues());
        friendNotificationFragment.nextCursor = result.getNextCursor();
    }
}
