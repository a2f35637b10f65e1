package com.alibaba.android.babylon.story.square;

import android.os.Bundle;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseFragmentActivity;

public class StorySquareActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.jt);

        if (savedInstanceState == null) {
            StoryContentFragment fragment = new StoryContentFragment();
            fragmentManager.beginTransaction().replace(R.id.l5, fragment).commit();
        }
    }
}
