package com.alibaba.android.babylon.biz.friend.fragment;

import android.app.Activity;

import com.alibaba.android.babylon.common.base.fragment.AbtractListFragment;
import com.alibaba.android.babylon.push.cmns.NewFriendsHandler;
import com.alibaba.android.babylon.push.common.NotificationManage;
import com.alibaba.android.babylon.push.common.NotificationType;
import com.selrovel.openapi.model.FriendNotificationVO;
import com.selrovel.openapi.model.ResultCursorList;
import com.selrovel.sdk.android.exception.NetworkException;

import java.util.Iterator;

import unnamed.FriendNotificationAdapter;
import unnamed.SelrovelCacheHelper;

/**
 * First-page callback for notifications. A network failure shows the cache; a success replaces the
 * list and the cache. It also cancels pending new-friend system notifications.
 */
class FriendNotificationFragment$2 extends AbtractListFragment<FriendNotificationAdapter>.ActivityListCallback<ResultCursorList<FriendNotificationVO>> {
    final FriendNotificationFragment friendNotificationFragment;
    
    FriendNotificationFragment$2(FriendNotificationFragment friendNotificationFragment, Activity x0) {
        friendNotificationFragment.super(x0);
        this.friendNotificationFragment = friendNotificationFragment;
    }
    
    @Override
    public void onNetworkException(NetworkException exception) {
        super.onNetworkException(exception);
        // Falls back to the last saved page so the list is not left empty.
        friendNotificationFragment.loadCachedFriends();
    }
    
    @Override
    public void handleResult(ResultCursorList<FriendNotificationVO> result) {
        applyRefreshResult(result);
    }
    
    public void applyRefreshResult(ResultCursorList<FriendNotificationVO> result) {
        friendNotificationFragment.adapter.replaceItems(result.getValues());
        SelrovelCacheHelper.getInstance().saveFriendNotifications(result.getValues());
        // The set is only read during the loop. Clearing it afterwards ensures every tag is
        // cancelled once without changing the set mid-iteration.
        Iterator<String> it = NewFriendsHandler.newFriendsNotifyTags.iterator();
        while (it.hasNext()) {
            String tag = (String) it.next();
            NotificationManage.getInstance(friendNotificationFragment.getActivity()).cancel(tag,
                    NotificationType.NEW_FRIEND_NOTIFICATION_ID);
        }
        NewFriendsHandler.newFriendsNotifyTags.clear();
        // The cursor is taken from this first page, so the next load continues right after it.
        friendNotificationFragment.nextCursor = result.getNextCursor();
    }
}
