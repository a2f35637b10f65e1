// Stand-in for the user-tracking SDK's com.taobao.statistic.TBS (the maker's SDK, not fetched; it
// uploads to the maker's servers). Nothing is uploaded here: the settings the program makes are
// kept, and each page visit, click and event is written to the log as one line.
package com.taobao.statistic;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Properties;

public class TBS {

    private static final String TAG = "TBS";

    static Context context;
    static String channel;
    static String appKey;
    static String userAccount;
    static boolean debug;
    static boolean initialized;

    public static void setEnvironment(Context context) {
        TBS.context = context;
    }

    public static void turnDebug() {
        debug = true;
    }

    public static void setChannel(String channel) {
        TBS.channel = channel;
    }

    public static void setKey(String appKey, String appSecret) {
        TBS.appKey = appKey;
    }

    public static void turnOnSecuritySDKSupport() {
    }

    public static void init() {
        initialized = true;
    }

    public static void uninit() {
        initialized = false;
    }

    public static void updateUserAccount(String account) {
        userAccount = account;
    }

    public static void userRegister(String account) {
        track("register", account);
    }

    static void track(String kind, Object... values) {
        if (initialized) {
            Log.d(TAG, kind + " " + Arrays.deepToString(values) + (userAccount != null ? " user=" + userAccount : ""));
        }
    }

    /** Crash reporting: the stand-in never takes over the process's crash handler. */
    public static class CrashHandler {

        public static void disableEffect() {
        }

        public static void setSubmitToSystemFlag() {
        }

        public static void turnOff() {
        }
    }

    /** Page visits and clicks with extra arguments. */
    public static class Adv {

        public static void enter(String pageName, String args) {
            track("enter", pageName, args);
        }

        public static void leave(String pageName, String args) {
            track("leave", pageName, args);
        }

        public static void ctrlClicked(CT type, String controlName, String... args) {
            track("click", type, controlName, args);
        }

        public static void forceUpload() {
        }
    }

    /** Clicks and selections on the current page. */
    public static class Page {

        public static void ctrlClicked(CT type, String controlName) {
            track("click", type, controlName);
        }

        public static void itemSelected(CT type, String controlName, int position) {
            track("select", type, controlName, position);
        }
    }

    /** Custom events. */
    public static class Ext {

        public static void commitEvent(int eventId) {
            track("event", eventId);
        }

        public static void commitEvent(int eventId, Object arg1) {
            track("event", eventId, arg1);
        }

        public static void commitEvent(int eventId, Object arg1, Object arg2) {
            track("event", eventId, arg1, arg2);
        }

        public static void commitEvent(int eventId, Object arg1, Object arg2, Object arg3) {
            track("event", eventId, arg1, arg2, arg3);
        }

        public static void commitEvent(int eventId, Object arg1, Object arg2, Object arg3, String... args) {
            track("event", eventId, arg1, arg2, arg3, args);
        }

        public static void commitEvent(String pageName, int eventId, Object arg1) {
            track("event", pageName, eventId, arg1);
        }

        public static void commitEvent(String pageName, int eventId, Object arg1, Object arg2, Object arg3,
                String... args) {
            track("event", pageName, eventId, arg1, arg2, arg3, args);
        }

        public static void commitEventBegin(String eventId, Properties properties) {
            track("begin", eventId, properties);
        }

        public static void commitEventEnd(String eventId, Properties properties) {
            track("end", eventId, properties);
        }
    }
}
