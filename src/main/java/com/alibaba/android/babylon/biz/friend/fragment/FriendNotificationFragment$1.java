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
class FriendNotificationFragment$1 extends AbtractListFragment<FriendNotificationAdapter>.ListCallback<ResultCursorList<FriendNotificationVO>> {
    final FriendNotificationFragment friendNotificationFragment;
    
    FriendNotificationFragment$1(FriendNotificationFragment friendNotificationFragment, Activity x0) {
        friendNotificationFragment.super(x0);
        this.friendNotificationFragment = friendNotificationFragment;
    }
    
    @Override
    public void handleResult(ResultCursorList<FriendNotificationVO> result) {
        applyMoreResult(result);
    }
    
    public void applyMoreResult(ResultCursorList<FriendNotificationVO> result) {
        friendNotificationFragment.adapter.appendItems(result.getValues());
        friendNotificationFragment.nextCursor = result.getNextCursor();
    }
}
