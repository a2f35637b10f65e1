/*
 * Lists the users returned for an event post's emotions, 20 per page, using a server cursor. A
 * refresh replaces the adapter's items and stores the next cursor and total count. A load-more
 * appends items and advances the cursor. The title first shows the count passed in by start, and
 * is replaced by the server total when a refresh result is handled.
 */
package com.alibaba.android.babylon.biz.event.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.AbstractListActivity;
import com.selrovel.openapi.model.ResultCursorList;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import unnamed.UserAdapter;

@SuppressLint("NewApi")
public class PraiseMemberActivity extends AbstractListActivity<UserAdapter> {


    /**
     * Puts postId, eventId and count into the intent; count only seeds the title.
     */
    public static void start(Activity ctx, String postId, String eventId, int count) {
        Intent intent = new Intent(ctx, PraiseMemberActivity.class);
        intent.putExtra("postId", postId);
        intent.putExtra("eventId", eventId);
        intent.putExtra("count", count);
        ctx.startActivity(intent);
    }

    private String postId;
    private int count;
    private String eventId;

    @Override
    protected void onCreate(Bundle s) {
        super.onCreate(s);
        Intent i = getIntent();
        postId = i.getStringExtra("postId");
        count = i.getIntExtra("count", 0);
        eventId = i.getStringExtra("eventId");
        // The same page size applies to both the first load and load-more.
        setPageSize(20);
        loadMoreTask = new PageLoadCallback<ResultCursorList<UserVO>>(this) {

            @Override
            public void handleResult(ResultCursorList<UserVO> t) {
                if( t != null) {
                    adapter.appendItems(t.getValues());
                    // The next load-more continues from this cursor.
                    cursor = t.getNextCursor();
                }
            }
        };

        refreshTask = new RefreshLoadCallback<ResultCursorList<UserVO>>(this) {

            @Override
            public void handleResult(ResultCursorList<UserVO> t) {
                if( t != null) {
                    adapter.setItems(t.getValues());
                    cursor = t.getNextCursor();
                    // The refreshed total replaces the launch count in the title.
                    totalCount = t.getTotalCount();

                    setTitle("\u70b9\u8d5e(" + String.valueOf(totalCount) + ")");
                }
            }
        };

        refresh();
        setTitle("\u70b9\u8d5e(" + count + ")");

    }

    UserAdapter adapter;

    @Override
    protected void onItemClick2(AdapterView adapterView, View view, int position) {
        UserVO user = (UserVO) adapterView.getItemAtPosition(position);
    }

    @Override
    protected void bindViews() {

    }

    @Override
    protected void loadData() {
        // A null cursor asks for the first page.
        fetchEmotions(null, getPageSize(), refreshTask);
    }

    @Override
    protected void onDataRequested() {
        // Uses the cursor from the last result; before any result arrives it is null, which
        // requests the first page again.
        fetchEmotions(cursor, getPageSize(), loadMoreTask);
    }

    Long cursor;
    Long totalCount;

    private AbstractListActivity<UserAdapter>.PageLoadCallback<ResultCursorList<UserVO>> loadMoreTask;

    private AbstractListActivity<UserAdapter>.RefreshLoadCallback<ResultCursorList<UserVO>> refreshTask;


    /**
     * Requests up to size users for postId after the given cursor and hands the result to cb.
     */
    private ServiceTicket fetchEmotions(Long cursor, int size, Callback<ResultCursorList<UserVO>> cb) {
        return Selrovel.getEventService().getEventPostEmotions(postId, cursor, size, true, null, cb);
    }

    /**
     * Creates the single adapter on first use; both callbacks write into it through the adapter
     * field.
     */
    protected UserAdapter getAdapter2() {
        if (adapter == null) {
            adapter = new UserAdapter(this);
        }
        return adapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.e_;
    }

    @Override
    protected ListAdapter getAdapter() {
        return getAdapter2();
    }
}
