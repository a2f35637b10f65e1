/*
 * Reports page lifecycle events (create, resume, pause, destroy) to UserTrackHelper under one page
 * name. Each event is sent only when a non-empty name is set. A subclass must call setPageName
 * before super.onCreate for the create event to be tracked.
 */
package com.cyrarex.kakalib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.cyrarex.kakalib.util.UserTrackHelper;

public abstract class BaseFragmentActivity extends FragmentActivity {
    private String pageName;

    /**
     * Affects only later lifecycle callbacks; a null or empty name turns tracking off for them.
     */
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!TextUtils.isEmpty(pageName)) {
            UserTrackHelper.onCreatePage(pageName);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(pageName)) {
            UserTrackHelper.onResumePage(pageName);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(pageName)) {
            UserTrackHelper.onPausePage(pageName);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!TextUtils.isEmpty(pageName)) {
            UserTrackHelper.onDestroyPage(pageName);
        }
    }
}
