/*
 * Shows another user's shared events as a paged list, or a privacy hint instead when the caller
 * says that user's events are not public. A refresh (loadData) stamps the current time and asks
 * the event service for the first page, and refreshCallback replaces the adapter's items. Later
 * pages (onDataRequested) reuse that stamp with the list's current offset, and loadMoreCallback
 * appends them. Both callbacks write into whatever adapter createAdapter last stored in the
 * adapter field. Tapping an event opens its post list.
 */
package com.alibaba.android.babylon.biz.profile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.activity.EventPostListActivity;
import com.alibaba.android.babylon.common.base.activity.AbstractListActivity;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.ResultList;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import unnamed.EventListAdapter;

public class HisEventsActivity extends AbstractListActivity<EventListAdapter> {

    /**
     * Read from the launching intent; when false, no request is ever made from onCreate.
     */
    private boolean eventsPublic;

    private String userId;

    EventListAdapter adapter;

    private PageLoadCallback<ResultList<EventVO>> loadMoreCallback;

    private RefreshLoadCallback<ResultList<EventVO>> refreshCallback;

    /**
     * Shared by refresh and paging, so every later page is requested against the same time stamp
     * as the refresh that began the list.
     */
    private long lastRefreshTime = System.currentTimeMillis();

    /**
     * Each call builds a new adapter through createAdapter and stores it in the adapter field,
     * which is the instance both callbacks then update.
     */
    @Override
    public ListAdapter getAdapter() {
        return createAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both callbacks are assigned before refresh() below, because loadData and onDataRequested
        // pass them straight to the request.
        loadMoreCallback = new PageLoadCallback<ResultList<EventVO>>(this) {
            @Override
            public void handleResult(ResultList<EventVO> result) {
                // Load-more results go through appendItems, while refresh results go through
                // setItems.
                adapter.appendItems(result.getValues());
            }
        };
        refreshCallback = new RefreshLoadCallback<ResultList<EventVO>>(this) {
            @Override
            public void handleResult(ResultList<EventVO> result) {
                adapter.setItems(result.getValues());
            }

            @Override
            public void onServiceException(ServiceException exception) {

                super.onServiceException(exception);
                // The base handling runs first; these two error strings then replace the
                // empty-list text, one with the privacy hint and the other with the server's own
                // description, while any other error keeps the text the base class left.
                if ("20217".equals(exception.getError())) {
                    ((TextView) findViewById(R.id.no_results)).setText(R.string.profile_public_privacy_hint);
                }
                else if ("20210".equals(exception.getError())) {
                    ((TextView) findViewById(R.id.no_results)).setText(exception.getError_description());
                }

            }
        };

        Intent intent = getIntent();
        userId = intent.getStringExtra("uid");
        // A missing extra counts as not public, so such a caller sees the hint and no load.
        eventsPublic = intent.getBooleanExtra("eventsPublic", false);

        retryButton.setVisibility(View.GONE);

        // Child 1 of the flipper is shown directly with the privacy text; the public branch sets
        // the no-results text first so an empty refresh shows it.
        if (!eventsPublic) {
            contentFlipper.setDisplayedChild(1);
            ((TextView) findViewById(R.id.no_results)).setText(R.string.profile_public_privacy_hint);
        }
        else {
            ((TextView) findViewById(R.id.no_results)).setText(R.string.profile_public_no_result);
            refresh();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The time stamp is sent as a decimal string together with the paging window and the viewed
     * user's id.
     */
    private ServiceTicket requestSharedEvents(long lastRequestTime, int first,
            int count, Callback<ResultList<EventVO>> callback) {
        return Selrovel.getEventService().listSharedEvent(
                first, count, String.valueOf(lastRequestTime), userId, callback);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_list;
    }

    protected EventListAdapter createAdapter() {
        adapter = new EventListAdapter(this);
        return adapter;
    }

    @Override
    public void bindViews() {

        this.setTitle(getString(R.string.event_title));

    }

    @Override
    public void onItemClick2(AdapterView adapterView, View view, int position) {
        // The item is read through the view's own adapter and cast to EventVO; its id opens the
        // post list.
        EventVO eventVo = ((EventVO) adapterView.getAdapter().getItem(position));
        EventPostListActivity.start(this, eventVo.getId());

    }

    @Override
    public void onDataRequested() {
        // Uses the stamp from the last refresh, not the current time.
        requestSharedEvents(lastRefreshTime, getOffset(), getPageSize(), loadMoreCallback);
    }

    @Override
    public void loadData() {

        // The stamp is renewed before the request, and paging restarts at offset 0.
        lastRefreshTime = System.currentTimeMillis();
        requestSharedEvents(lastRefreshTime, 0, getPageSize(), refreshCallback);
    }

}
