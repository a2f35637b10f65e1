/*
 * Landing screen with a fixed splash image and the same three choices as the video landing screen,
 * but without a video. launch starts it and finishes the calling activity. Setup hides the phone
 * login and register buttons for a logged-in user, leaving only the guest button, and records the
 * installed version code right away. Unlike the video screen, the choices open the next screen
 * without finishing this one.
 */
package com.alibaba.android.babylon.biz.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.login.PhoneLoginActivity;
import com.alibaba.android.babylon.biz.login.RegisterPhoneActivity;
import com.alibaba.android.babylon.common.base.activity.BaseFragmentActivity;

import unnamed.ActivityLauncher;
import unnamed.DisplayUtils;
import unnamed.PreferenceUtils;
import unnamed.UserSession;
import unnamed.StatsTracker;

public class SlideForNewVersionActivity extends BaseFragmentActivity implements View.OnClickListener {

    private View guestButton;

    private View phoneLoginButton;
    private View registerButton;

    private LinearLayout buttonContainer;




    /**
     * The caller is finished right after starting this screen, so it is not left on the back
     * stack.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, SlideForNewVersionActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ng);
        setupViews();
    }

    private void setupViews() {
        guestButton = findViewById(R.id.j7);
        guestButton.setOnClickListener(this);

        phoneLoginButton = findViewById(R.id.j6);
        registerButton = findViewById(R.id.j5);

        phoneLoginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        buttonContainer = (LinearLayout) findViewById(R.id.j4);

        ImageView splashImage = (ImageView) findViewById(R.id.afv);
        splashImage.setImageResource(R.drawable.a3n);

        // Logged-in users see only the guest button, which opens the main tab.
        if (UserSession.getInstance().isLoggedIn()) {
            guestButton.setVisibility(View.VISIBLE);
            buttonContainer.setVisibility(View.GONE);
        }

        // save version
        saveVersionCode();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.j5:
                StatsTracker.clickButton("landing_registration");
                RegisterPhoneActivity.start(this);
                break;
            case R.id.j6:
                StatsTracker.clickButton("landing_phone");
                PhoneLoginActivity.start(this);
                break;
            case R.id.j7:
                ActivityLauncher.openNewMainTab(this);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Menu is swallowed; back finishes explicitly and still falls through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Writes last_version_code through the editor. apply exists from Gingerbread on and saves
     * asynchronously; older versions use commit, which writes synchronously.
     */
    private void saveVersionCode() {
        BBLApplication app = BBLApplication.getInstance();
        int versionCode = DisplayUtils.getVersionCode(app.getApplicationContext());

        SharedPreferences.Editor editor = PreferenceUtils.getInstance().getEditor();
        editor.putInt("last_version_code", versionCode);
        if (DisplayUtils.hasApiLevel(Build.VERSION_CODES.GINGERBREAD)) {
            editor.apply();
        } else {
            editor.commit();
        }

    }
}
