package com.cyrarex.kakalib.util;

/**
 * Page and button events of the scan screens. The library sends none while
 * KaKaLibConfig.needUserTrack is off; otherwise they go to the log.
 */
public class UserTrackHelper {

    private static final String TAG = "UserTrack";

    private static void track(String event, String name) {
        if (KaKaLibConfig.needUserTrack) {
            KakaLibLog.Logd(TAG, event + " " + name);
        }
    }

    public static void onCreatePage(String pageName) {
        track("create", pageName);
    }

    public static void onResumePage(String pageName) {
        track("resume", pageName);
    }

    public static void onPausePage(String pageName) {
        track("pause", pageName);
    }

    public static void onDestroyPage(String pageName) {
        track("destroy", pageName);
    }

    public static void onButtonClick(String buttonName) {
        track("click", buttonName);
    }
}
