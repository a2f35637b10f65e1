/*
 * launch bundles an already-fetched list of events with the keyword and total count, and
 * onIntentReceived turns that list into search items behind a flag item. Those items become both
 * the base class's items field and the adapter's contents. Item counting is taken from the
 * adapter's getDataCount.
 */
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
 * Shows events that were already fetched and passed in as a parcelable list; loadData (the pull-to-refresh
 * load) is empty, so only reaching the list end asks the server for more.
 */
public class SearchMyEventsActivity extends AbsSearchMoreResultActivity {

    /**
     * Replaced by the intent's list in onIntentReceived, and replaced by an empty list when the
     * extra is missing, so it is never left null there.
     */
    private ArrayList<SearchEventItem> events = new ArrayList<SearchEventItem>();

    /**
     * Nothing starts unless both the event list and the keyword are non-null.
     */
    public static void launch(Context context, String key, int num, ArrayList<SearchEventItem> data) {
        if (data != null && key != null) {
            Intent intent = new Intent(context, SearchMyEventsActivity.class);
            intent.putParcelableArrayListExtra("data", data);
            intent.putExtra("num", num);
            intent.putExtra("key", key);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.lz, getTotalNum()));
    }

    @Override
    public String getFlagLabel() {
        return getString(R.string.m5, getKeyword());
    }

    @Override
    public int getScene() {
        return 4;
    }

    @Override
    protected int getItemCount() {
        return getSearchAdapter().getDataCount();
    }

    @Override
    public void onIntentReceived(Intent intent) {
        events = intent.getParcelableArrayListExtra("data");
        // A missing list leaves items and the adapter untouched.
        if (events == null) {
            events = new ArrayList<SearchEventItem>();
        } else {
            // The same converted list is stored in the base class's items field and handed to the
            // adapter, so both start from the same contents.
            this.items = convertItems(events);
            getSearchAdapter().setItems(items);
        }
    }

    private ArrayList<SearchItem> convertItems(ArrayList<SearchEventItem> items) {
        ArrayList<SearchItem> result = new ArrayList<SearchItem>();
        // addFlagItem runs on the empty list first, so whatever it adds comes before the events,
        // which then follow in their received order.
        addFlagItem(result);
        for (SearchItem item : items) {
            result.add(item);
        }
        return result;
    }

    @Override
    public void loadData() {
    }
}
