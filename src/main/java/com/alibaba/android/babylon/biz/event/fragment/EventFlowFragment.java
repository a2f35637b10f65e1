/*
 * Shows the current user's event feed in a FeedAdapter, with an optional header view added on top.
 * It fills in hooks of BaseEventFlowFragment. The event id becomes the session user id. The first
 * page is requested with a fresh timestamp and a start id of 0, and later pages reuse that
 * timestamp with nextCursor. There are two request paths, one through the feed service and one
 * through EventIService, and the base class decides which hook runs.
 */
package com.alibaba.android.babylon.biz.event.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.alibaba.android.babylon.R;
import com.selrovel.client.service.EventIService;
import com.selrovel.idl.client.ServiceFactory;
import com.selrovel.sdk.android.Selrovel;

import unnamed.ActivityResultListener;
import unnamed.FeedAdapter;
import unnamed.NetworkUtils3;
import unnamed.UserSession;

public class EventFlowFragment extends BaseEventFlowFragment implements ActivityResultListener {

    /**
     * Suffix appended to the user id in getEventId, which keeps this flow's key apart from the
     * bare id.
     */
    private final String flowKey = "EVENT_FLOWrofj3w4og9ofjg";
    private static final String CLASS_TAG = EventFlowFragment.class.getSimpleName();
    private OnAddHeadListener headerListener;

    private View headerView;

    @Override
    protected ListAdapter createAdapter() {
        return setupListView();
    }

    public EventFlowFragment() {
        setLogTag(EventFlowFragment.class.getSimpleName());
    }

    public interface OnAddHeadListener {
        void onAddHead(View headView);
    }


    @Override
    protected String getEventId() {
        return eventId + flowKey;
    }

    @Override
    protected void initViewComponents() {
        // eventId holds the session uid, which getEventId and the FeedAdapter built in
        // setupListView both use.
        eventId = UserSession.getInstance().getUid();
    }

    @Override
    protected void setupExtras() {
        isRefreshing = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setPageSize(20);
        // The header is added only if setHeaderView was called before this point. The listener is
        // then told which view was attached.
        if (headerView != null) {
            listView.addHeaderView(headerView);
            if (headerListener != null) {
                headerListener.onAddHead(headerView);
            }
        }
    }

    @Override
    protected void setupEmptyView() {
        // Returns before getResources() when the fragment is detached. Otherwise the tip text
        // depends on whether the network is available.
        if (!isAdded()) {
            return;
        }

        if (NetworkUtils3.isNetworkAvailable(hostActivity)) {
            defaultAvatar.setTipTopText(getResources().getString(R.string.n8));
        } else {
            defaultAvatar.setTipTopText(getResources().getString(R.string.l2));
        }
    }


    public void refresh2() {
        // Scrolls to the top only when the feed has items.
        if (feedAdapter != null && feedAdapter.getCount() > 0) {
            listView.setSelection(0);
        }
    }

    public void setHeaderView(View headerView, OnAddHeadListener listener) {
        headerListener = listener;
        this.headerView = headerView;
    }

    @Override
    protected void onPullUpStart() {
        long fromId = 0;
        // Each first-page load stamps latestCursor with the current time and starts from id 0.
        // onPullDownStart later sends that same timestamp with nextCursor.
        latestCursor = System.currentTimeMillis();
        Selrovel.getFeedService().getPostsFlow(String.valueOf(latestCursor), 1, fromId, getPageSize(), firstPageLoader);
    }

    @Override
    protected void onPullDownStart() {
        Selrovel.getFeedService().getPostsFlow(String.valueOf(latestCursor), 1, nextCursor, getPageSize(), nextPageLoader);
    }

    @Override
    protected void onPullUpDuringRefresh() {
        long fromId = 0;
        latestCursor = System.currentTimeMillis();
        // Follows the same first-page rule as onPullUpStart, but goes through EventIService with
        // the firstPageRequest callback.
        EventIService eventService = com.selrovel.idl.client.ServiceFactory.get(EventIService.class);
        eventService.getEventStreamPosts(fromId, getPageSize(), String.valueOf(latestCursor), firstPageRequest);
    }

    @Override
    protected void onPullDownDuringRefresh() {
        EventIService eventService = com.selrovel.idl.client.ServiceFactory.get(EventIService.class);
        eventService.getEventStreamPosts(
                nextCursor,
                getPageSize(), String.valueOf(latestCursor), nextPageRequest);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.j3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 初始化ListView
     */
    protected FeedAdapter setupListView() {
        // Created once and bound to the list view; later calls return the same adapter.
        if (feedAdapter == null) {
            feedAdapter = new FeedAdapter(hostActivity, "fromEventFlow", eventId, "fromEvent");
            feedAdapter.setListView(listView);
        }
        return feedAdapter;
    }

}
