/*
 * Chooses whether voice audio plays through the speaker or the earpiece, stores that choice per
 * user id in the default shared preferences, and shows a brief hint view for it. saveVoiceMode
 * writes a mode's modeValue, getVoiceMode reads it back with Speaker as fallback, and
 * applySavedVoiceMode hands the result to applyVoiceMode, which routes audio through the shared
 * AudioRouter unless a call is ringing. showVoiceHint reads the same stored mode to pick its text
 * and image, slides the view in, and posts a task that slides it out two seconds later.
 */
package com.alibaba.android.babylon.common.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;

import unnamed.AudioControllerFactory;
import unnamed.AudioRouter;
import unnamed.MediaManager;
import unnamed.UserSession;

/**
 * 语音播放方式控制器
 */
public class VoiceModeManager {
    private static boolean modeSaved = true;
    private static final AudioRouter audioController = AudioControllerFactory.getAudioController();
    /**
     * Both animations are static and shared by every hint view: showAnimation moves a view from
     * one own height above down into place, hideAnimation moves it back up, each taking 330 ms.
     */
    private static Animation showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
            0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
    private static Animation hideAnimation;

    static {
        showAnimation.setDuration(330);

        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        hideAnimation.setDuration(330);
    }


    public static boolean saveVoiceMode(Context context, VoiceMode voiceMode) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The key ends with the current user's uid, so each account keeps its own mode; commit
        // writes synchronously, and the method returns true whatever commit reports.
        String key = "BBLVoiceModeKey#" + UserSession.getInstance().getUid();
        pref.edit().putInt(key, voiceMode.modeValue).commit();
        modeSaved = true;
        return true;
    }

    public static void applyVoiceMode(VoiceMode mode) {
        if (!MediaManager.getInstance().isCallRinging()) {
            switch (mode) {
                case EarPhone:
                    audioController.turnOffSpeaker();
                    break;
                case Speaker:
                // Any mode other than EarPhone, including Speaker, turns the speaker on.
                default:
                    audioController.turnOnSpeaker();
                    break;
            }
        }
    }

    public static void applySavedVoiceMode(Context context) {
        if (!MediaManager.getInstance().isCallRinging()) {
            VoiceMode mode = getVoiceMode(context);
            applyVoiceMode(mode);
        }
    }

    public static VoiceMode getVoiceMode(Context context) {
        String key = "BBLVoiceModeKey#" + UserSession.getInstance().getUid();
        // -1 marks a missing key; a missing key or a stored value matching no VoiceMode both give
        // Speaker, while a stored 2 gives EarPhone.
        int modeValue = PreferenceManager.getDefaultSharedPreferences(context).getInt(key, -1);
        VoiceMode mode = VoiceMode.Speaker;
        if (modeValue != -1) {
            for (VoiceMode candidate : VoiceMode.values()) {
                if (candidate.modeValue == modeValue) {
                    mode = candidate;
                    break;
                }
            }
        }
        return mode;
    }

    public static void showVoiceHint(Context ctx, final View voiceView, Handler mHandler, int resid) {
        if (ctx == null || voiceView == null || mHandler == null) return;
        TextView text = (TextView) voiceView.findViewById(R.id.on);
        ImageView image = (ImageView) voiceView.findViewById(R.id.om);
        if (VoiceModeManager.getVoiceMode(ctx) == VoiceMode.Speaker) {
            // resid -1 selects the built-in text for the current mode; any other value is shown as
            // a string resource in either mode.
            text.setText(resid == -1 ? R.string.a2i : resid);
            image.setImageResource(R.drawable.a5i);
        } else {
            text.setText(resid == -1 ? R.string.a2h : resid);
            image.setImageResource(R.drawable.a4r);
        }
        voiceView.startAnimation(showAnimation);
        voiceView.setVisibility(View.VISIBLE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Hides only if the view is still visible after 2000 ms, so a view hidden
                // elsewhere meanwhile is not animated again.
                if (voiceView != null && voiceView.getVisibility() == View.VISIBLE) {
                    voiceView.startAnimation(hideAnimation);
                    voiceView.setVisibility(View.GONE);
                }
            }
        }, 2000);
    }

    public static void showDefaultVoiceHint(Context ctx, View parent, Handler mHandler) {
        showVoiceHint(ctx, parent, mHandler, -1);
    }


    public enum VoiceMode {
        Speaker(1),
        EarPhone(2);

        public int modeValue;

        VoiceMode(int modeValue) {
            this.modeValue = modeValue;
        }
    }
}
