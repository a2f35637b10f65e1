/*
 * Shows a web page inside a CommonWebviewFragment, loading the URL passed in the "url" extra. The
 * page opens only when both the URL and the session's access token are non-empty; otherwise the
 * activity finishes at once.
 */
package com.alibaba.android.babylon.biz.event.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.web.CommonWebviewFragment;
import com.alibaba.android.babylon.common.base.activity.BaseFragmentActivity;

import unnamed.UserSession;
import unnamed.StatsTracker;

/**
 * @ClassName EventRecommandActivity
 * @Description 活动页
 */
public class EventRecommandActivity extends BaseFragmentActivity {

    private CommonWebviewFragment webFragment;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");

        String token = UserSession.getInstance().getAccessToken();
        // Both checks use TextUtils.isEmpty, so a null or empty URL or token ends the activity
        // without setting any layout.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(token)) {
            setContentView(R.layout.aq);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction tc = fm.beginTransaction();
            webFragment = CommonWebviewFragment.newInstanceByUrl(url);
            tc.add(R.id.h8, webFragment);
            tc.commit();
            // commit only schedules the add, so these setters run on the fragment before it is
            // attached to the activity.
            webFragment.setTopRightEnable(false);
            webFragment.setCookieEnable(true);
            webFragment.setOldJsBridgeEnable(true);
            webFragment.setBottomBarEnable(false);
            webFragment.setTitle2(getString(R.string.lq));
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This stats click is logged on every resume, including each return to this screen, not
        // only the first open.
        StatsTracker.clickButton("event_recommend_event_list");
    }

}
