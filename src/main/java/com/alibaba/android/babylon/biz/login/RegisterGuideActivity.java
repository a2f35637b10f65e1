/*
 * Post-registration guide screen. onCreate sets the "new_account_to_event" preference to true and
 * logs a stat. Both the right action-bar text and back open the main tab through
 * ActivityLauncher.openNewMainTab, log friend_new_member_skipadd and close. The R.id.ad5 button
 * logs register_contact with the account id and only finishes.
 */
package com.alibaba.android.babylon.biz.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;

import unnamed.ActivityLauncher;
import unnamed.PreferenceUtils;
import unnamed.UserSession;
import unnamed.StatsTracker;

public class RegisterGuideActivity extends BaseActionbarActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m4);
        applyContentInsets();
        findViewById(R.id.ad5).setOnClickListener(this);
        PreferenceUtils.getInstance().putBoolean2("new_account_to_event", true);
        StatsTracker.clickButton("register_upload_list");
    }

    /**
     * Sets the title and right action text; it is called once from onCreate, after setContentView.
     */
    private void applyContentInsets() {
        setTitle(getString(R.string.ct));
        setRightText(getString(R.string.a40));
    }

    @Override
    public void onRightMenuClick() {
        // 跳过直接去主页
        ActivityLauncher.openNewMainTab(this);
        StatsTracker.clickButton("friend_new_member_skipadd");
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ad5: {
                UserSession help = UserSession.getInstance();
                // When isTaobaoAccount is true, an empty getTaobaoNick falls back to the login id;
                // other accounts log the login id as phone_number.
                if (help.isTaobaoAccount()) {
                    String taobaoId = help.getTaobaoNick();
                    if (TextUtils.isEmpty(taobaoId)) {
                        taobaoId = help.getLoginId();
                    }
                    StatsTracker.clickButtonWithArgs("register_contact", "taobao_nick=" + taobaoId);
                } else {
                    String account = help.getLoginId();
                    StatsTracker.clickButtonWithArgs("register_contact", "phone_number=" + account);
                }
                finish();
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        ActivityLauncher.openNewMainTab(this);
        StatsTracker.clickButton("friend_new_member_skipadd");
        super.onBackPressed();
    }
}
