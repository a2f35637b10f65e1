// Stand-in for the user tracking SDK (com.taobao.statistic, not served). The SDK sends page
// visits, clicks and custom events to the maker's tracking servers; here each one is written to
// the local log (logcat) only, tagged with the current user account.
package com.taobao.statistic;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Properties;

public class TBS {

    private static final String TAG = "TBS";

    private static volatile String sChannel;
    private static volatile String sUserAccount;

    static void log(String kind, Object... values) {
        Log.d(TAG, kind + " " + Arrays.deepToString(values) + " channel=" + sChannel + " user=" + sUserAccount);
    }

    public static void setEnvironment(Context context) {
    }

    public static void turnDebug() {
    }

    public static void setChannel(String channel) {
        sChannel = channel;
    }

    public static void setKey(String appKey, String appSecret) {
    }

    public static void turnOnSecuritySDKSupport() {
    }

    public static void init() {
        log("init");
    }

    public static void uninit() {
        log("uninit");
    }

    public static void updateUserAccount(String account) {
        sUserAccount = account;
    }

    public static void userRegister(String account) {
        log("register", account);
    }

    public static class CrashHandler {

        public static void disableEffect() {
        }

        public static void setSubmitToSystemFlag() {
        }

        public static void turnOff() {
        }
    }

    public static class Page {

        public static void ctrlClicked(CT type, String name) {
            log("click", type, name);
        }

        public static void itemSelected(CT type, String page, int position) {
            log("item", type, page, position);
        }
    }

    public static class Adv {

        public static void ctrlClicked(CT type, String name, String... args) {
            log("click", type, name, args);
        }

        public static void enter(String page, String... args) {
            log("enter", page, args);
        }

        public static void leave(String page, String... args) {
            log("leave", page, args);
        }

        public static void forceUpload() {
        }
    }

    public static class Ext {

        public static void commitEvent(int eventId, Object... args) {
            log("event", eventId, args);
        }

        public static void commitEvent(String page, int eventId, Object... args) {
            log("event", page, eventId, args);
        }

        public static void commitEventBegin(String eventId, Properties properties) {
            log("begin", eventId, properties);
        }

        public static void commitEventEnd(String eventId, Properties properties) {
            log("end", eventId, properties);
        }
    }
}
