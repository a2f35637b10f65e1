/*
 * Shows the full event search results for a keyword, with the total count in the title. A new page
 * is asked for on every resume, and loading stops once the item count passes that total.
 */
package com.alibaba.android.babylon.biz.search.activity.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.search.activity.AbsSearchMoreResultActivity;

public class SearchMoreEventsActivity extends AbsSearchMoreResultActivity {

    /**
     * Nothing starts when key is null; "num" is the total that fills the title and caps canLoad.
     */
    public static void launch(Context context, String key, int num) {
        if (key != null) {
            Intent intent = new Intent(context, SearchMoreEventsActivity.class);
            intent.putExtra("num", num);
            intent.putExtra("key", key);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.lx, getTotalNum()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs each time the screen returns to the foreground, so data is requested on
        // every return as well as at first start.
        onDataRequested();
    }

    @Override
    public int getScene() {
        return 2;
    }

    @Override
    public void onIntentReceived(Intent intent) {
    }

    @Override
    public void loadData() {
    }

    @Override
    public boolean canLoad() {
        // Uses <=, so loading stays allowed when the counts are equal: with a total of 30, it is
        // still true at 30 items and false at 31.
        return getItemCount() <= getTotalNum() && super.canLoad();
    }

    @Override
    public String getFlagLabel() {
        StringBuffer tipsStr = new StringBuffer();
        // For the keyword cat this gives the quoted keyword, a space, then R.string.m4 formatted
        // with the total.
        tipsStr.append("\"").append(getKeyword()).append("\" ").append(getString(R.string.m4, getTotalNum()));
        return tipsStr.toString();
    }
}
