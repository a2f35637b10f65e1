/*
 * Landing screen that either plays an intro video or shows a splash image, then fades in the
 * sign-in choices. A boolean preference picks the path in onCreate. Until onVideoEnded records a
 * finished video, each launch hosts a LauchVideoFragment in j1; after that, the splash and choices
 * appear at once. showContent is the one place that reveals the choices, hides login buttons for a
 * logged-in user and stores the version code. Each click choice leaves this screen through finish,
 * which also stops the fragment's playback.
 */
package com.alibaba.android.babylon.biz.upgrade;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.login.PhoneLoginActivity;
import com.alibaba.android.babylon.biz.login.RegisterPhoneActivity;

import unnamed.ActivityLauncher;
import unnamed.ActivityTracker;
import unnamed.DisplayUtils;
import unnamed.PreferenceUtils;
import unnamed.UpgradeActivityRunnable;
import unnamed.UpgradeClickListener;
import unnamed.UserSession;
import unnamed.StatsTracker;

public class LauchVideoActivity extends FragmentActivity implements View.OnClickListener {

    private View skipView;

    private View phoneLoginButton;
    private View registerButton;

    private LinearLayout buttonContainer;

    private ImageView splashImage;

    private RelativeLayout videoContainer;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once and used both for the window flag and for the branch after the layout is set,
        // so the two always agree.
        boolean hasPlayedVideo = hasPlayedVideo();
        if (hasPlayedVideo) {
            // 已经播放过视频，取消全屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.b1);

        initViews();

        if (!hasPlayedVideo) {
            splashImage.setVisibility(View.GONE);
            showVideoFragment();
        } else {
            splashImage.setVisibility(View.VISIBLE);
            findViewById(R.id.j1).setVisibility(View.GONE);
            // show login container
            showContent(true);
        }

        ActivityTracker.addRegisteredActivity(this);
    }

    private void initViews() {

        skipView = findViewById(R.id.j7);
        skipView.setOnClickListener(this);

        phoneLoginButton = findViewById(R.id.j6);
        registerButton = findViewById(R.id.j5);

        phoneLoginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        buttonContainer = (LinearLayout) findViewById(R.id.j4);

        videoContainer = (RelativeLayout) findViewById(R.id.j3);

        splashImage = (ImageView) findViewById(R.id.j2);
    }

    /**
     * The fragment replace is committed. The runnable built from this activity is posted to the
     * main looper to run 2000 ms later, whether or not the video has ended.
     */
    private void showVideoFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        LauchVideoFragment fragment = LauchVideoFragment.newInstance();
        ft.replace(R.id.j1, fragment);
        ft.commit();

        Handler handler = new Handler(Looper.getMainLooper());

        handler.postDelayed(UpgradeActivityRunnable.create(this), 2000L);

        findViewById(R.id.j1).setOnClickListener(UpgradeClickListener.create(this));
    }

    /**
     * Skipped while the activity is finishing, so a video that ends during exit neither writes the
     * preference nor animates the choices.
     */
    public void onVideoEnded() {
        if (isFinishing()) {
            return;
        } else {
            markVideoPlayed();
            showContent(true);
        }
    }

    /**
     * Reveals the choices without marking the video as played, so the next launch plays it again
     * unless it also ran to the end.
     */
    public void onVideoClick(View view) {
        showContent(true);
    }

    /**
     * Same key as markVideoPlayed; a missing key reads as false, which sends a fresh install down
     * the video path.
     */
    private boolean hasPlayedVideo() {
        return PreferenceUtils.getInstance().getBoolean("have_play_video2_6.6.2", false);
    }

    private void markVideoPlayed() {
        PreferenceUtils.getInstance().put("have_play_video2_6.6.2", true);
    }

    /**
     * The visibility check makes repeat calls no-ops: once videoContainer is visible, a later
     * video end or click skips the fade, the login check and the version write. The fade is
     * animation b3 forced to 400 ms.
     */
    private void showContent(boolean animation) {

        if (videoContainer.getVisibility() != View.VISIBLE) {

            if (animation) {
                Animation fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.b3);
                fadeInAnim.setDuration(400L);
                videoContainer.setAnimation(fadeInAnim);
            }

            videoContainer.setVisibility(View.VISIBLE);
            // Logged-in users get only the skip view, which opens the main tab; the phone login
            // and register buttons are hidden.
            if (UserSession.getInstance().isLoggedIn()) {
                skipView.setVisibility(View.VISIBLE);
                buttonContainer.setVisibility(View.GONE);
            }

            // save version
            saveVersionCode();
        }
    }

    /**
     * super.finish runs first, then any LauchVideoFragment still in j1 stops its player; a null
     * fragment or one of another type is ignored.
     */
    @Override
    public void finish() {
        super.finish();

        FragmentManager fm = getSupportFragmentManager();
        Fragment videoFragment = fm.findFragmentById(R.id.j1);
        if (videoFragment != null && videoFragment instanceof LauchVideoFragment) {
            ((LauchVideoFragment) videoFragment).stopPlayback();
        }
    }

    @Override
    public void onClick(View v) {
        // Each choice logs or navigates and then finishes this screen, which also stops video
        // playback through finish.
        switch (v.getId()) {
            case R.id.j5:
                StatsTracker.clickButton("landing_registration");
                RegisterPhoneActivity.start(this);
                finish();
                break;
            case R.id.j6:
                StatsTracker.clickButton("landing_phone");
                PhoneLoginActivity.start(this);
                finish();
                break;
            case R.id.j7:
                ActivityLauncher.openNewMainTab(this);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Menu is consumed and ignored; back finishes explicitly and still passes on to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stores the installed version code under last_version_code, the same key
     * SlideForNewVersionActivity writes.
     */
    private void saveVersionCode() {
        BBLApplication app = BBLApplication.getInstance();
        int versionCode = DisplayUtils.getVersionCode(app.getApplicationContext());
        PreferenceUtils.getInstance().put("last_version_code", versionCode);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.removeRegisteredActivity(this);
    }
}
