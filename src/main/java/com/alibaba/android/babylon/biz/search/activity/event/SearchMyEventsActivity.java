package com.alibaba.android.babylon.biz.search.activity.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.search.activity.AbsSearchMoreResultActivity;
import com.alibaba.android.babylon.biz.search.models.event.SearchEventItem;

import java.util.ArrayList;

import unnamed.SearchItem;

/**
 * Shows events that were already fetched and passed in as a parcelable list; onLoadMore is empty,
 * so nothing more is fetched.
 */
public class SearchMyEventsActivity extends AbsSearchMoreResultActivity {

    private ArrayList<SearchEventItem> events = new ArrayList<SearchEventItem>();

    public static void launch(Context context, String key, int num, ArrayList<SearchEventItem> data) {
        // Both the list and the keyword are required, or nothing is launched.
        if (data != null && key != null) {
            Intent intent = new Intent(context, SearchMyEventsActivity.class);
            intent.putParcelableArrayListExtra("data", data);
            intent.putExtra("num", num);
            intent.putExtra("key", key);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.lz, getTotalNum()));
    }

    @Override
    protected String getTipText() {
        return getString(R.string.m5, getKeyword());
    }

    @Override
    protected int getResultType() {
        return 4;
    }

    @Override
    protected int getResultCount() {
        return getResultAdapter().getDataSize();
    }

    @Override
    protected void parseIntent(Intent intent) {
        events = intent.getParcelableArrayListExtra("data");
        // A missing list leaves resultItems and the adapter untouched.
        if (events == null) {
            events = new ArrayList<SearchEventItem>();
        } else {
            this.resultItems = convertItems(events);
            getResultAdapter().setItems(resultItems);
        }
    }

    private ArrayList<SearchItem> convertItems(ArrayList<SearchEventItem> items) {
        ArrayList<SearchItem> result = new ArrayList<SearchItem>();
        // Header items come first, then the events in the order given.
        addHeaderItems(result);
        for (SearchItem item : items) {
            result.add(item);
        }
        return result;
    }

    @Override
    protected void onLoadMore() {
    }
}
