package com.alibaba.android.babylon.biz.videocall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.videocall.fragment.v2.VideoCallFragmentV2;
import com.alibaba.android.babylon.common.base.activity.BaseFragmentActivity;

import org.webrtc.voipengine.OpenAVEngine;

import unnamed.CallStateProvider;

/**
 * The call screen: holds the call fragment for one call with one user, placed (prepared,
 * calling) or received (called), voice only or with video. It shows over the lock screen and
 * keeps the screen on while the call runs.
 */
public class VideoCallActivity extends BaseFragmentActivity implements CallStateProvider {

    private static final String EXTRA_STATE = "call_state";
    private static final String EXTRA_PEER_ID = "peer_id";
    private static final String EXTRA_AUDIO_ONLY = "audio_only";

    private OpenAVEngine.VideoCallState callState;
    private String peerId;
    private boolean audioOnly;
    private VideoCallFragmentV2 callFragment;

    /**
     * Opens the call screen; from a non-activity context (an incoming call pushed to the app)
     * it starts in a new task.
     */
    public static void start(Context context, OpenAVEngine.VideoCallState state, String peerId, boolean audioOnly) {
        Intent intent = new Intent(context, VideoCallActivity.class);
        intent.putExtra(EXTRA_STATE, state);
        intent.putExtra(EXTRA_PEER_ID, peerId);
        intent.putExtra(EXTRA_AUDIO_ONLY, audioOnly);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void startCall(Activity activity, OpenAVEngine.VideoCallState state, String peerId, boolean audioOnly) {
        start(activity, state, peerId, audioOnly);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        readIntent(getIntent());
        setContentView(R.layout.ac_video_call);
        if (savedInstanceState == null) {
            callFragment = new VideoCallFragmentV2();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.video_call_container, callFragment)
                    .commitAllowingStateLoss();
        } else {
            callFragment = (VideoCallFragmentV2) getSupportFragmentManager().findFragmentById(R.id.video_call_container);
        }
    }

    /** A call started while this screen is on top (it opens single-top) becomes the screen's call. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readIntent(intent);
    }

    private void readIntent(Intent intent) {
        Object state = intent.getSerializableExtra(EXTRA_STATE);
        callState = state instanceof OpenAVEngine.VideoCallState ? (OpenAVEngine.VideoCallState) state
                : OpenAVEngine.VideoCallState.prepared;
        peerId = intent.getStringExtra(EXTRA_PEER_ID);
        audioOnly = intent.getBooleanExtra(EXTRA_AUDIO_ONLY, false);
    }

    @Override
    public String getCallId() {
        return peerId;
    }

    @Override
    public OpenAVEngine.VideoCallState getCallState() {
        return callState;
    }

    @Override
    public boolean isVideoCall() {
        return !audioOnly;
    }

    @Override
    public void onBackPressed() {
        // Back does not leave a running call; the fragment shows the call controls instead.
        if (callFragment != null && callFragment.isAdded()) {
            callFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
