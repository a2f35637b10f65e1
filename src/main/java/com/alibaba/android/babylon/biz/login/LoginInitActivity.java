/*
 * Landing screen with two buttons, each of which logs a stats event and opens either phone login
 * or registration. onCreate also logs the landing view and stores the app's current version code
 * in preferences.
 */
package com.alibaba.android.babylon.biz.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActivity;

import unnamed.ActivityTracker;
import unnamed.DisplayUtils;
import unnamed.StatsTracker;
import unnamed.PreferenceUtils;

/**
 * Landing screen offering phone login and registration. It stays in ActivityTracker's registered activities from onCreate
 * to onDestroy.
 */
public class LoginInitActivity extends BaseActivity implements View.OnClickListener {
    private Button phoneLoginButton;

    private Button registerButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_loginsplash);

        phoneLoginButton = (Button) findViewById(R.id.phone_login);
        registerButton = (Button) findViewById(R.id.init_regist);


        phoneLoginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        StatsTracker.clickButton("landing_page");

        ActivityTracker.addRegisteredActivity(this);
        saveVersionCode();
    }

    /**
     * Overwrites the stored value on every creation, so it always holds the version code from the
     * most recent launch of this screen.
     */
    private void saveVersionCode()
    {
        int curversonCode = DisplayUtils.getVersionCode(LoginInitActivity.this.getApplicationContext());
        PreferenceUtils.getInstance().putInt2("last_version_code", curversonCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.removeRegisteredActivity(this);
    }

    /**
     * Each branch logs its event before opening the next screen. A click from any other view id
     * does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.init_regist:
                StatsTracker.clickButton("landing_registration");
                RegisterPhoneActivity.start(this);
                break;
            case R.id.phone_login:
                StatsTracker.clickButton("landing_phone");
                PhoneLoginActivity.start(this);
                break;
        }
    }

}
