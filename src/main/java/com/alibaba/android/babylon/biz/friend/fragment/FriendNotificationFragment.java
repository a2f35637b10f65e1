/*
 * Shows the current user's friend-request notifications as a list that loads page by page, using a
 * cursor from the notification service. The first page, always requested with cursor 0, replaces
 * the rows and saves them to the cache. It also cancels every pending new-friend system
 * notification and clears the shared tag set. Later pages append rows, and every handled response
 * stores the next cursor. When offline at start, or when a first-page request fails on the
 * network, cached rows are shown. Pushed "friend_accept" and "add_friend" commands update the
 * status of a matching row in place.
 */
package com.alibaba.android.babylon.biz.friend.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.friend.activity.FriendsInforActivity;
import com.alibaba.android.babylon.common.base.fragment.AbtractListFragment;
import com.alibaba.android.babylon.push.cmns.NewFriendsHandler;
import com.alibaba.android.babylon.push.common.NotificationManage;
import com.alibaba.android.babylon.push.common.NotificationType;
import com.selrovel.openapi.model.FriendNotificationVO;
import com.selrovel.openapi.model.ResultCursorList;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.CommandCenter;
import unnamed.CommandHandlerBase;
import unnamed.FriendNotificationAdapter;
import unnamed.SelrovelCacheHelper;
import unnamed.NetworkUtils3;

public class FriendNotificationFragment extends AbtractListFragment<FriendNotificationAdapter> {
    /**
     * Created on first call to getAdapter. The callbacks and the push handler read this field
     * directly, so they rely on getAdapter having been called already.
     */
    FriendNotificationAdapter adapter;
    /**
     * Each handled response overwrites this value. Only loadNextPage reads it; loadFirstPage
     * always sends 0, whatever is stored here.
     */
    long nextCursor = 0;
    @Override
    public ListAdapter createAdapter() {
        // Returns the same lazily built instance that the callbacks and the push handler write to,
        // so the list and this class share one adapter.
        return getAdapter();
    }
    /**
     * Both callbacks are built in onActivityCreated, so loadFirstPage and loadNextPage depend on
     * that having run first.
     */
    private AbtractListFragment<FriendNotificationAdapter>.ActivityListCallback<ResultCursorList<FriendNotificationVO>> nextPageCallback;
    private AbtractListFragment<FriendNotificationAdapter>.ListCallback<ResultCursorList<FriendNotificationVO>> firstPageCallback;

    /**
     * Assigned in registerPushHandlers and dereferenced in onDestroy.
     */
    protected CommandCenter pushManager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setSelector(R.drawable.e_);
        listView.setBackgroundResource(R.color.b4);
        listView.setFooterDividersEnabled(false);

        nextPageCallback = new ActivityListCallback<ResultCursorList<FriendNotificationVO>>(getActivity()) {
            @Override
            public void handleResult(ResultCursorList<FriendNotificationVO> result) {
            	// The next page goes after the rows shown; the stored cursor is the one from this
            	// same response.
            	adapter.appendItems(result.getValues());
            	nextCursor = result.getNextCursor();
            }
        };

        // Handles a first-page response. It replaces the rows instead of appending, caches the
        // fresh list, and cancels the new-friend notifications that the list now covers.
        firstPageCallback = new ListCallback<ResultCursorList<FriendNotificationVO>>(getActivity()) {
            @Override
            public void handleResult(ResultCursorList<FriendNotificationVO> result) {
				// 根据返回的列表显示列表
				adapter.replaceItems(result.getValues());
				// save into cache
				SelrovelCacheHelper.getInstance().saveFriendNotifications(
						result.getValues());
				
				// 取消所有通知
				for (String tag : NewFriendsHandler.newFriendsNotifyTags) {
				    // Each stored tag is cancelled under the shared new-friend notification id.
				    // The set is cleared right after, so tags already cancelled are not visited
				    // again.
				    NotificationManage.getInstance(FriendNotificationFragment.this.getActivity()).cancel(tag, NotificationType.NEW_FRIEND_NOTIFICATION_ID);
				}
				// 清空通知Tag
				NewFriendsHandler.newFriendsNotifyTags.clear();
				
                // Stored last, so a following loadNextPage continues from the end of this first
                // page.
                nextCursor = result.getNextCursor();
            }

            @Override
            public void onNetworkException(NetworkException e) {
                // The base network handling runs first. Cached rows then replace the list, and
                // loadCachedFriends also ends the refresh state.
                super.onNetworkException(e);
                loadCachedFriends();
            }
        };

        // When offline, cached rows appear at once. refresh is still called, and a network failure
        // there falls back to the cache again.
        if (!NetworkUtils3.isNetworkAvailable(getActivity())) {
            //no nwtwork, show cached friends first
            loadCachedFriends();
        }

        refresh();
        registerPushHandlers();
        rootView.findViewById(R.id.ma).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.h0)).setText("暂时没有新的好友请求");
    }

    /**
     * Uses setItems with whatever the cache returns and ends the refresh state. nextCursor is left
     * as it was, so a later next page still uses the last cursor from the server.
     */
    final void loadCachedFriends() {
        List<FriendNotificationVO> friends = SelrovelCacheHelper.getInstance().getFriendNotifications();
        adapter.setItems(friends);
        onRefreshComplete();
    }

    /**
     * Only ends the refresh state; it loads no data.
     */
    public void refresh3() {
        onRefreshComplete();
    }

    /**
     *  获取好友通知
     */
    private ServiceTicket requestNotifications(long next, int pageSize,
            Callback<ResultCursorList<FriendNotificationVO>> callback) {
        // Returns the service ticket; both callers here ignore it.
        return Selrovel.getNotificationService().getFriendNotificationsByCursor(next, pageSize, callback);
    }

    /**
     * Builds the adapter from the current activity on the first call and returns that same
     * instance on every later call.
     */
    public FriendNotificationAdapter getAdapter() {
        if(adapter == null) {
            adapter = new FriendNotificationAdapter(getActivity());
        }
        return adapter;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.e_;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void onListItemClick(AdapterView adapterView, View view, int position) {
        // getItemAtPosition resolves the position through the list's own adapter, so any header
        // rows are counted. The row's id opens that person's profile.
        FriendsInforActivity.launchFromNewFriend(hostActivity, ((FriendNotificationVO) adapterView.getItemAtPosition(position)).getId(), true);
    }

    @Override
    protected void loadNextPage() {
        // Continues from the cursor saved by the previous response.
        requestNotifications(nextCursor, getPageSize(), nextPageCallback);
    }
    @Override
    protected void loadFirstPage() {
        // The first page always starts from cursor 0, which discards any stored cursor.
        requestNotifications(0, getPageSize(), firstPageCallback);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the handlers registered under the activity class name, the same category the push
        // handler was created with.
        pushManager.clearCategory(getActivity().getClass().getName());
    }
    
    private void registerPushHandlers(){
        pushManager = CommandCenter.getInstance();
        // One handler instance is registered for both push commands and is keyed by the hosting
        // activity's class name.
        CommandHandlerBase handlerAdapter = new CommandHandlerBase(getActivity().getClass().getName()) {
			@Override
			public void execute(Map<String, Object> data, Bundle bundle) {
                 if(data != null) {
                     String uid = data.get("uid").toString();
                     // A push without a status sets the row's status to "build".
                     String status = "build";
                     if(data.get("status") != null) {
                         status = data.get("status").toString();
                     }

					if (!TextUtils.isEmpty(uid)) {
					    // Locks the adapter's item list while scanning it. Only the first row
					    // whose id equals uid is updated; the list is redrawn and the scan stops
					    // there.
					    synchronized (adapter.getItems()) {
                            for (FriendNotificationVO notify : adapter.getItems()) {
                                if (notify.getId().equals(uid)) {
                                    notify.setStatus(status);
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
					}
                 }
				}
        };
        pushManager.registerHandler("friend_accept", handlerAdapter);
        pushManager.registerHandler("add_friend", handlerAdapter);
    }
    
    /**
     * Static counterpart of nextPageCallback that holds an explicit fragment reference. The
     * qualified super call supplies the enclosing fragment that the inner base class requires. It
     * appends rows and stores the next cursor.
     */
    static class LoadMoreCallback extends AbtractListFragment<FriendNotificationAdapter>.ListCallback<ResultCursorList<FriendNotificationVO>> {
        final FriendNotificationFragment friendNotificationFragment;
        
        LoadMoreCallback(FriendNotificationFragment friendNotificationFragment, Activity activity) {
            friendNotificationFragment.super(activity);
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

    /**
     * Static counterpart of firstPageCallback built on ActivityListCallback. A network failure
     * falls back to cached rows; a result replaces the rows, caches them, cancels new-friend
     * notifications and stores the cursor.
     */
    static class FirstPageCallback extends AbtractListFragment<FriendNotificationAdapter>.ActivityListCallback<ResultCursorList<FriendNotificationVO>> {
        final FriendNotificationFragment friendNotificationFragment;
        
        FirstPageCallback(FriendNotificationFragment friendNotificationFragment, Activity activity) {
            friendNotificationFragment.super(activity);
            this.friendNotificationFragment = friendNotificationFragment;
        }
        
        @Override
        public void onNetworkException(NetworkException exception) {
            super.onNetworkException(exception);
            friendNotificationFragment.loadCachedFriends();
        }
        
        @Override
        public void handleResult(ResultCursorList<FriendNotificationVO> result) {
            applyRefreshResult(result);
        }
        
        public void applyRefreshResult(ResultCursorList<FriendNotificationVO> result) {
            friendNotificationFragment.adapter.replaceItems(result.getValues());
            SelrovelCacheHelper.getInstance().saveFriendNotifications(result.getValues());
            // Visits the tags in the same order as the for-each in firstPageCallback, then empties
            // the set.
            Iterator<String> it = NewFriendsHandler.newFriendsNotifyTags.iterator();
            while (it.hasNext()) {
                String tag = it.next();
                NotificationManage.getInstance(friendNotificationFragment.getActivity()).cancel(tag,
                        NotificationType.NEW_FRIEND_NOTIFICATION_ID);
            }
            NewFriendsHandler.newFriendsNotifyTags.clear();
            friendNotificationFragment.nextCursor = result.getNextCursor();
        }
    }
}
