package com.alibaba.android.babylon.biz.localsearch.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.localsearch.fragment.LocalSearchFragment;
import com.alibaba.android.babylon.biz.localsearch.fragment.LocalSearchListFragment;

import unnamed.FeatureFlags;

/**
 * Searches what this device holds (friends, chats): the search box (LocalSearchFragment, on
 * the screen's search field) hands each change to the result list (LocalSearchListFragment).
 */
public class LocalSearchActivity extends FragmentActivity {
    private static final String TAG_BOX = "local_search_box";
    private static final String TAG_LIST = "local_search_list";

    public static boolean isEnabled() {
        return FeatureFlags.isEnabled("LOCAL_SEARCH");
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, LocalSearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.local_search_title);
        setContentView(R.layout.local_search);
        FragmentManager fm = getSupportFragmentManager();
        LocalSearchFragment box = (LocalSearchFragment) fm.findFragmentByTag(TAG_BOX);
        LocalSearchListFragment list = (LocalSearchListFragment) fm.findFragmentByTag(TAG_LIST);
        if (box == null || list == null) {
            box = new LocalSearchFragment();
            list = new LocalSearchListFragment();
            fm.beginTransaction()
                    .add(R.id.local_search_box, box, TAG_BOX)
                    .add(R.id.local_search_list, list, TAG_LIST)
                    .commit();
        }
        box.setResultListener(list);
        list.setKeywordProvider(box);
    }
}
