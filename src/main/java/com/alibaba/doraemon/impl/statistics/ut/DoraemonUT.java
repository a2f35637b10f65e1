/*
 * Static facade over the TBS user-tracking and AppMonitor SDKs for page enter and leave, clicks,
 * custom and performance events, user identity, and SDK setup and teardown. A static initializer
 * checks once whether both SDK classes load. Each reporting method branches on that flag, except
 * commitEvent and the id and context setters. With the SDK present it forwards the call; without
 * it, it throws in the DD_PACKAGE app and logs a warning elsewhere. Those fallback branches read
 * the package name from sContext, so setContext must run first, except for init, which uses its
 * Application argument.
 */
package com.alibaba.doraemon.impl.statistics.ut;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.DoraemonLog;
import com.alibaba.mtl.appmonitor.AppMonitor;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.Properties;

public class DoraemonUT {
    private static final String TAG = "DoraemonUT";
    public static final String DD_PACKAGE = "com.alibaba.android.rimet";

    /**
     * Read only in the no-SDK branches; if it is still null there, getPackageName throws
     * NullPointerException.
     */
    private static Context sContext       = null;
    public static boolean  sHasUTPkg      = false;

    /**
     * When non-empty, enterPage and leavePage put "userId=" plus this value in front of the
     * processor string.
     */
    private static String  sCurrentUserId = null;

    // The UT and AppMonitor SDKs are optional; detect whether they are on the classpath
    static {
        // Both classes must load for the flag to become true; if either is missing,
        // ClassNotFoundException leaves it false.
        try {
            Class utCls = Class.forName("com.taobao.statistic.TBS");
            Class mtCls = Class.forName("com.alibaba.mtl.appmonitor.AppMonitor");
            if (utCls != null && mtCls != null) {
                sHasUTPkg = true;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            sHasUTPkg = false;
        }
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    public static void customEventBegin(String eventId, Properties properties) {
        if (sHasUTPkg) {
            // This SDK call is not inside a try, so its exceptions reach the caller, as they also
            // do in customEventEnd and commitPerfEvent.
            TBS.Ext.commitEventBegin(eventId, properties);
        } else {
            if (DD_PACKAGE.equals(sContext.getPackageName())) {
                throw new RuntimeException("please add UT module !");
            } else {
                DoraemonLog.w(TAG, "please add UT module");
            }
        }
    }

    public static void customEventEnd(String eventId, Properties properties) {
        if (sHasUTPkg) {
            TBS.Ext.commitEventEnd(eventId, properties);
        } else {
            if (DD_PACKAGE.equals(sContext.getPackageName())) {
                throw new RuntimeException("please add UT module !");
            } else {
                DoraemonLog.w(TAG, "please add UT module");
            }
        }
    }

    public static void ctrlClicked(String controlName, String...args) {
        if (sHasUTPkg) {
            try {
                // Throwables are caught and printed, so a tracking failure cannot break the click
                // wrapper in TouchTracker, which calls this.
                TBS.Adv.ctrlClicked(CT.Button, controlName, args);
            } catch (Throwable ct) {
                ct.printStackTrace();
            }
        } else {
            if (DD_PACKAGE.equals(sContext.getPackageName())) {
                throw new RuntimeException("please add UT module !");
            } else {
                DoraemonLog.w(TAG, "please add UT module");
            }
        }
    }

    public static void itemClicked(String pageName, int position) {
        if (sHasUTPkg) {
            try {
                // The position is passed to itemSelected under the button control type.
                TBS.Page.itemSelected(CT.Button, pageName, position);
            } catch (Throwable ct) {
                ct.printStackTrace();
            }
        } else {
            if (DD_PACKAGE.equals(sContext.getPackageName())) {
                throw new RuntimeException("please add UT module !");
            } else {
                DoraemonLog.w(TAG, "please add UT module");
            }
        }
    }

    public static void setCurrentUserId(String userId) {
        sCurrentUserId = userId;
    }

    public static String getCurrentUserId() {
        return sCurrentUserId;
    }

    public static void enterPage(String pageName) {
        enterPage(pageName, null);
    }

    public static void enterPage(String pageName, String processor) {
        if (sHasUTPkg) {
            try {
                // If the id is "42" and the processor is "a=1", the SDK receives "userId=42,a=1".
                // A null or empty processor gives "userId=42", and an empty id passes the
                // processor unchanged, even when it is null.
                if (TextUtils.isEmpty(sCurrentUserId)) {
                    TBS.Adv.enter(pageName, processor);
                } else {
                    String defaultProcessor = "userId=" + sCurrentUserId;
                    if (!TextUtils.isEmpty(processor)) {
                        defaultProcessor += "," + processor;
                    }
                    TBS.Adv.enter(pageName, defaultProcessor);
                }
            } catch (Throwable ct) {
                ct.printStackTrace();
            }
        } else {
            if (DD_PACKAGE.equals(sContext.getPackageName())) {
                throw new RuntimeException("please add UT module !");
            } else {
                DoraemonLog.w(TAG, "please add UT module");
            }
        }
    }

    public static void leavePage(String pageName) {
        leavePage(pageName, null);
    }

    public static void leavePage(String pageName, String processor) {
        if (sHasUTPkg) {
            try {
                if (TextUtils.isEmpty(sCurrentUserId)) {
                    TBS.Adv.leave(pageName, processor);
                } else {
                    // Builds the same processor string as enterPage, so an enter and leave pair
                    // carries matching values.
                    String defaultProcessor = "userId=" + sCurrentUserId;
                    if (!TextUtils.isEmpty(processor)) {
                        defaultProcessor += "," + processor;
                    }
                    TBS.Adv.leave(pageName, defaultProcessor);
                }
            } catch (Throwable ct) {
                ct.printStackTrace();
            }
        } else {
            if (DD_PACKAGE.equals(sContext.getPackageName())) {
                throw new RuntimeException("please add UT module !");
            } else {
                DoraemonLog.w(TAG, "please add UT module");
            }
        }
    }

    public static void commitEvent(int eventid, Object object1, Object object2) {
        // There is no flag check here, so callers must only use this when sHasUTPkg is true.
        TBS.Ext.commitEvent(eventid, object1, object2);
    }

    /**
     * StrictMode exists from API 9 (Gingerbread), which this annotation declares to lint.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void init(Application application, String channelID, int runningMode, String appKey,
                            String appSecret) {
        if (sHasUTPkg) {
            try {
                // In global debug mode the VM policy is cleared to an empty one while the SDKs
                // initialize. The finally block reinstalls leak detection whether or not setup
                // threw.
                if (Doraemon.MODE_DEBUG == Doraemon.getRunningMode()) {
                    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                }
                TBS.setEnvironment(application);
                TBS.CrashHandler.disableEffect();
                TBS.CrashHandler.setSubmitToSystemFlag();
                // TBS debug and crash-handler settings follow the runningMode argument, while the
                // StrictMode steps follow Doraemon.getRunningMode(); the two can differ.
                if (runningMode == Doraemon.MODE_DEBUG) {
                    TBS.turnDebug();
                    TBS.CrashHandler.turnOff();
                }
                TBS.setChannel(channelID);
                TBS.setKey(appKey, "123456");
                TBS.turnOnSecuritySDKSupport();
                TBS.init();
                AppMonitor.init(application);
                AppMonitor.setSampling(10000);
                // MOTU_FG_INTERVAL is 600 by the time this runs, since static fields are set when
                // the class is initialized.
                AppMonitor.setStatisticsInterval(MOTU_FG_INTERVAL);
                // AppMonitor logging is disabled only in release mode.
                if (runningMode == Doraemon.MODE_RELEASE) {
                    AppMonitor.enableLog(false);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (Doraemon.MODE_DEBUG == Doraemon.getRunningMode()) {
                    // Before Honeycomb only SQLite leaks are detected; before Jelly Bean closable
                    // leaks are added; from Jelly Bean onward registration leaks are added too.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                                .penaltyLog()
                                .build());
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                                .detectLeakedClosableObjects()
                                .penaltyLog()
                                .build());
                    } else {
                        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                                .detectLeakedClosableObjects()
                                .detectLeakedRegistrationObjects()
                                .penaltyLog()
                                .build());
                    }
                }
            }
        } else {
            // Uses the Application's package name instead of sContext, so this branch works before
            // setContext is called.
            if (DD_PACKAGE.equals(application.getPackageName())) {
                throw new RuntimeException("please add UT module !");
            } else {
                DoraemonLog.w(TAG, "please add UT module");
            }
        }
    }

    public static void uninit() {
        if (sHasUTPkg) {
            try {
                TBS.uninit();
            } catch (Throwable ct) {
                ct.printStackTrace();
            }
        } else {
            if (DD_PACKAGE.equals(sContext.getPackageName())) {
                throw new RuntimeException("please add UT module !");
            } else {
                DoraemonLog.w(TAG, "please add UT module");
            }
        }
    }

    public static void updateUserAccount(String nick) {
        if (sHasUTPkg) {
            // A null or empty nick is dropped silently, with no warning.
            if (!TextUtils.isEmpty(nick)) {
                TBS.updateUserAccount(nick);
            }
        } else {
            if (DD_PACKAGE.equals(sContext.getPackageName())) {
                throw new RuntimeException("please add UT module !");
            } else {
                DoraemonLog.w(TAG, "please add UT module");
            }
        }
    }

    public static void userRegister(String nick) {
        if (sHasUTPkg) {
            // Same rule as updateUserAccount: empty nicks are ignored.
            if (!TextUtils.isEmpty(nick)) {
                TBS.userRegister(nick);
            }
        } else {
            if (DD_PACKAGE.equals(sContext.getPackageName())) {
                throw new RuntimeException("please add UT module !");
            } else {
                DoraemonLog.w(TAG, "please add UT module");
            }
        }
    }

    public static void forceUpload() {
        if (sHasUTPkg) {
            try {
                TBS.Adv.forceUpload();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            if (DD_PACKAGE.equals(sContext.getPackageName())) {
                throw new RuntimeException("please add UT module !");
            } else {
                DoraemonLog.w(TAG, "please add UT module");
            }
        }
    }

    public static void commitPerfEvent(String stage_name, int perf_type, Object start, Object duration,
                                       Object page_name, String...extra) {
        if (sHasUTPkg) {
            // The extra strings are handed to the SDK as its varargs array.
            TBS.Ext.commitEvent(stage_name, perf_type, start, duration, page_name, extra);
        } else {
            if (DD_PACKAGE.equals(sContext.getPackageName())) {
                throw new RuntimeException("please add UT module !");
            } else {
                DoraemonLog.w(TAG, "please add UT module");
            }
        }
    }

    public static void commitPerfEvent(String stage_name, int perf_type, Object start, Object duration, Object page_name) {
        if (sHasUTPkg) {
            // Passes an empty array instead of null, so the SDK receives zero extras.
            commitPerfEvent(stage_name, perf_type, start, duration, page_name, new String[0]);
        } else {
            if (DD_PACKAGE.equals(sContext.getPackageName())) {
                throw new RuntimeException("please add UT module !");
            } else {
                DoraemonLog.w(TAG, "please add UT module");
            }
        }
    }

    /**
     * 10 × 60 = 600, handed to AppMonitor.setStatisticsInterval in init.
     */
    private static int MOTU_FG_INTERVAL = 10 * 60;
}
