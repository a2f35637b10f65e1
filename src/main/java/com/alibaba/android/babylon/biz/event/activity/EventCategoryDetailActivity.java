/*
 * Hosts EventCategoryDetailFragment in the l5 container, passing it the category id and title
 * taken from the intent extras.
 */
package com.alibaba.android.babylon.biz.event.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.fragment.EventCategoryDetailFragment;
import com.alibaba.android.babylon.common.base.activity.BaseFragmentActivity;

public class EventCategoryDetailActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jp);
        // Only on first creation; after a recreation the fragment manager restores the existing
        // fragment, and replacing it again would rebuild it for no reason.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            final String categoryId = intent.getStringExtra("event_category_id");
            final String categoryTitle = intent.getStringExtra("event_category_title");
            EventCategoryDetailFragment fragment = new EventCategoryDetailFragment();
            fragment.setCategoryId(categoryId,categoryTitle);
            getSupportFragmentManager().beginTransaction().replace(R.id.l5, fragment).commit();
        }
    }
    
}
