/*
 * Shows the events the user follows as a pull-to-refresh list, taken first from the
 * EVENT_ATTENTION cache and then from the server. loadFirstPage stamps requestTime and sends the
 * result to loadMoreCallback, which replaces the list, saves it to the cache and stores the event
 * count in preferences. loadNextPage appends through refreshCallback using the same timestamp.
 * Failures show an icon and message only when the list is empty, and any started requests are
 * cancelled in onDestroy.
 */
package com.alibaba.android.babylon.biz.event.fragment;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.fragment.AbtractListFragment;
import com.alibaba.android.babylon.model.SelrovelDataType;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.ResultList;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.util.ArrayList;
import java.util.List;

import unnamed.DisplayUtils;
import unnamed.EventActionBar;
import unnamed.EventGridHelper;
import unnamed.EventSelectAdapter;
import unnamed.SelrovelCacheHelper;
import unnamed.PreferenceUtils;
import unnamed.UserSession;

/**
 * 圈子列表
 *
 */
public class EventListFragment extends AbtractListFragment<EventSelectAdapter> {

    /**
     * Used by loadNextPage(). Appends to the adapter list.
     */
    private AbtractListFragment<EventSelectAdapter>.ActivityListCallback<ResultList<EventVO>> refreshCallback;
    /**
     * Used by loadFirstPage(). Replaces the adapter list, caches and records the count.
     */
    private AbtractListFragment<EventSelectAdapter>.ListCallback<ResultList<EventVO>> loadMoreCallback;

    /**
     * Replaced on each ensureAdapter call; the callbacks below read whichever instance is current.
     */
    EventSelectAdapter adapter;

    /**
     * Set on each first-page load and reused by later pages; it is 0 until then.
     */
    private long requestTime;

    /**
     * Tickets of the last first-page and next-page requests, kept so onDestroy can cancel them.
     */
    private ServiceTicket refreshTicket;

    private ServiceTicket loadMoreTicket;
    EventActionBar emptyHelper;
    /**
     * Made visible together with emptyHelper's states when nothing can be listed. emptyView is the
     * separate initial placeholder.
     */
    View loadingView;
    private View emptyView;


    @Override
    protected ListAdapter createAdapter() {
        return ensureAdapter();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setPageSize(20);

        hideFooter();
        listView.setBackgroundResource(R.color.b4);
        // Appends later pages without touching the cache or the stored count.
        refreshCallback = new ActivityListCallback<ResultList<EventVO>>(getActivity()) {

            @Override
            public void handleResult(ResultList<EventVO> r) {
                setEvents(r);
            }

            public void setEvents(ResultList<EventVO> r) {
                adapter.appendItems(r.getValues());
            }

            ;

        };

        loadMoreCallback = new ListCallback<ResultList<EventVO>>(getActivity()) {

            @Override
            public void handleResult(ResultList<EventVO> r) {
                handleLoaded(r);
            }

            public void handleLoaded(ResultList<EventVO> r) {
                // The placeholder is hidden first. A null result or null values count as 0, show
                // the default empty state and still record 0. Only a non-null result replaces the
                // adapter items and the cache.
                hideEmptyView();
                int favoriteCount = 0;
                if (r != null && r.getValues() != null) {
                    favoriteCount = r.getValues().size();
                }
                if (favoriteCount <= 0) {
                    loadingView.setVisibility(View.VISIBLE);
                    emptyHelper.showDefaultState();
                }
                saveFavoriteCount(favoriteCount);
                if (r != null) {
                    adapter.replaceItems(r.getValues());
                    SelrovelCacheHelper.getInstance().saveEvents(SelrovelDataType.EVENT_ATTENTION, r.getValues());
                }
            }

            ;

            @Override
            public void onServiceException(ServiceException ex) {
                super.onServiceException(ex);
                // Each failure passes its own icon and message, and showEmptyState applies them
                // only when the adapter holds no events.
                showEmptyState(R.drawable.lo, R.string.jx);
            }

            @Override
            public void onNetworkException(NetworkException ex) {
                super.onNetworkException(ex);
                showEmptyState(R.drawable.a4v, R.string.l2);
            }

            ;

        };

        listView.setItemsCanFocus(false);

        // Views are found before initContent, which uses loadingView and emptyView and starts
        // loading.
        initViews();
        initContent();
    }

    final void showEmptyState(int drawableResId, int textResId) {
        hideEmptyView();
        List<EventVO> vos = adapter.getItems();
        // A null or empty item list gets the state; existing items stay visible.
        if (vos == null || vos.size() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            emptyHelper.setState(drawableResId, textResId);
        }

    }

    private void initViews() {
        emptyHelper = new EventActionBar(hostActivity, rootView);
        loadingView = rootView.findViewById(R.id.y9);
        emptyView = rootView.findViewById(R.id.jr);
    }

    private void initContent() {
        this.loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        // The listener registered here is the base class's itemClickListener, and this class's
        // onListItemClick is empty.
        listView.setOnItemClickListener(itemClickListener);

        // Cached events show at once, then refresh() asks the server.
        loadCachedEvents();
        refresh();

    }

    private boolean loadCachedEvents() {
        List<EventVO> events = SelrovelCacheHelper.getInstance().getEvents(SelrovelDataType.EVENT_ATTENTION);
        // A missing cache entry becomes an empty list, so the adapter never gets null from here.
        if (events == null) {
            events = new ArrayList<EventVO>();
        }
        adapter.setItems(events);
        if (events.size() > 0) {
            hideEmptyView();
        }
        return true;
    }

    final void hideEmptyView() {
        if (emptyView.getVisibility() != View.GONE) {
            emptyView.setVisibility(View.GONE);
        }
    }


    @SuppressLint("NewApi")
    final void saveFavoriteCount(int favoriteCount) {
        SharedPreferences.Editor editor = PreferenceUtils.getInstance().getEditor();
        // Stored as a long under the shared favorite-count key, including 0 for an empty or null
        // result.
        editor.putLong(EventGridHelper.getFavoriteCountKey(), favoriteCount);
        // apply() writes asynchronously and exists from Gingerbread on; older versions use the
        // blocking commit().
        if (DisplayUtils.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
            editor.apply();
        } else {
            editor.commit();
        }
    }


    @Override
    protected void loadFirstPage() {
        // The timestamp is taken before the request, so later pages pass the same requestTime.
        this.requestTime = System.currentTimeMillis();
        refreshTicket = fetchFavoriteEvents(getRequestOffset(), getPageSize(), loadMoreCallback);
    }

    @Override
    protected void loadNextPage() {
        loadMoreTicket = fetchFavoriteEvents(getRequestOffset(), getPageSize(), refreshCallback);
    }

    protected EventSelectAdapter ensureAdapter() {
        // There is no null check: every call builds a new adapter and overwrites the field.
        adapter = new EventSelectAdapter(getActivity(), UserSession.getInstance().getUid());
        return adapter;
    }

    @Override
    protected void initParams() {
    }


    @Override
    protected int getLayoutId() {
        return R.layout.g4;
    }

    @Override
    protected void onListItemClick(AdapterView adapterView, View v, int position) {
    }

    private ServiceTicket fetchFavoriteEvents(int pageIndex, int pageSize,
                                              Callback<ResultList<EventVO>> callback) {
        // Always sends the fixed value 1 and requestTime. Unlike the favorites fragment, it does
        // not read the xiaoqu type flag.
        return Selrovel.getEventService().getFavoriteEvents(
                pageIndex, pageSize, requestTime, 1, callback);

    }


    @Override
    public void onRefreshComplete() {
        // Disables pull-to-refresh when no event rows remain after headers and footers are
        // subtracted. It is never re-enabled here.
        if (listView.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount() == 0) {
            refreshListView.setPullToRefreshEnabled(false);
        }
        refreshListView.finishRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the last first-page and next-page requests, if any were started.
        if (refreshTicket != null) {
            refreshTicket.cancle();
        }
        if (loadMoreTicket != null) {
            loadMoreTicket.cancle();
        }
    }
}
