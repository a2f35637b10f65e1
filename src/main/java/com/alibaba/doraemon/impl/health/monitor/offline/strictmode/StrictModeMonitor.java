/*
 * Turns Android StrictMode on and off for debug runs through one lazily created shared instance.
 * Each method acts only when Doraemon reports MODE_DEBUG, and each method logs instead of touching
 * StrictMode on API 8 and below. enableThreadStrictMode sets both a thread policy and a VM policy
 * and then sets mIsStarted. Both enable methods check mIsStarted, so a later enable does nothing
 * until disableStrictMode clears the flag. The VM-only pair read the flag but never write it, and
 * unlike the thread pair they are not synchronized.
 */
package com.alibaba.doraemon.impl.health.monitor.offline.strictmode;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.StrictMode;
import android.os.StrictMode.VmPolicy;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.DoraemonLog;

/**
 * strict模式监控实现
 */
public class StrictModeMonitor {

    private static final String TAG = "StrictModeMonitor";

    /**
     * Created on first call to getInstance and kept for the life of the process.
     */
    private static StrictModeMonitor mInstance = null;

    /**
     * Set by enableThreadStrictMode and cleared by disableStrictMode; a true value makes both
     * enable methods skip their work.
     */
    private boolean mIsStarted = false;

    /**
     * 获得StrictModeMonitor的唯一实例
     * 
     * @return StrictModeMonitor的唯一实例
     */
    public static synchronized StrictModeMonitor getInstance() {
        // The method is synchronized on the class, so concurrent first calls still create only one
        // instance.
        if (mInstance == null) {
            mInstance = new StrictModeMonitor();
        }
        return mInstance;
    }

    /**
     * 在运行模式为MODE_DEBUG, API level > 8时打开当前线程StrictMode模式监控主线程I/O等操作
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public synchronized void enableThreadStrictMode() {
        int runningMode = Doraemon.getRunningMode();
        // Outside debug mode nothing changes, not even mIsStarted.
        if (runningMode == Doraemon.MODE_DEBUG && !mIsStarted) {
            // FROYO is API 8, and StrictMode arrived in API 9, so only the log call runs there.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                DoraemonLog.d(TAG, "StrictMode need API level greater than 8");
            } else {
                DoraemonLog.d(TAG, "Enable StrictMode of thread: " + Thread.currentThread().getName());
                // detectAll with penaltyLog reports every thread check by logging only, and
                // setThreadPolicy affects just the calling thread.
                StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog()
                                                                                            .build();
                StrictMode.setThreadPolicy(threadPolicy);
                // VM detectors grow with the SDK level, since closable-object detection needs
                // HONEYCOMB and registration detection needs JELLY_BEAN; for example, SDK 14 takes
                // the middle branch and gets SQLite and closable checks.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    StrictMode.VmPolicy vmPolicy = new VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog()
                                                                         .build();
                    StrictMode.setVmPolicy(vmPolicy);
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    StrictMode.VmPolicy vmPolicy = new VmPolicy.Builder().detectLeakedSqlLiteObjects()
                                                                         .detectLeakedClosableObjects().penaltyLog()
                                                                         .build();
                    StrictMode.setVmPolicy(vmPolicy);
                } else {
                    StrictMode.VmPolicy vmPolicy = new VmPolicy.Builder().detectLeakedSqlLiteObjects()
                                                                         .detectLeakedClosableObjects()
                                                                         .detectLeakedRegistrationObjects().penaltyLog()
                                                                         .build();
                    StrictMode.setVmPolicy(vmPolicy);
                }
            }

            // Set even when the API-level branch only logged, so in debug mode a second call is
            // skipped in that case too.
            mIsStarted = true;
        }
    }

    /**
     * 在运行模式为MODE_DEBUG, API level > 8时关闭当前线程StrictMode模式监控主线程I/O等操作
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public synchronized void disableStrictMode() {
        int runningMode = Doraemon.getRunningMode();
        if (runningMode == Doraemon.MODE_DEBUG) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                DoraemonLog.d(TAG, "StrictMode need API level greater than 8");
            } else {
                DoraemonLog.d(TAG, "Disable StrictMode of thread: " + Thread.currentThread().getName());
                // permitAll lifts every thread check, and a VM policy built with no detectors
                // turns VM checks off.
                StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(threadPolicy);
                StrictMode.VmPolicy vmPolicy = new VmPolicy.Builder().build();
                StrictMode.setVmPolicy(vmPolicy);
            }
        }
        // Runs outside the mode check, so the flag is cleared in every running mode.
        mIsStarted = false;
    }

    /**
     * 在运行模式为MODE_DEBUG, API level > 8时打开StrictMode的VmPolicy, 监控泄漏的SQLite、可关闭对象等
     */
    public void enableStrictModeVmPolicy() {
        int runningMode = Doraemon.getRunningMode();
        // Skipped once the thread method has started, since that method already set a VM policy;
        // because this method never sets the flag, repeated calls reapply the policy.
        if (runningMode == Doraemon.MODE_DEBUG && !mIsStarted) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                DoraemonLog.d(TAG, "StrictMode need API level greater than 8");
            } else {
                DoraemonLog.d(TAG, "Enable StrictMode of thread: " + Thread.currentThread().getName());
                // Uses the same SDK-level tiers as enableThreadStrictMode, with no thread policy.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    StrictMode.VmPolicy vmPolicy = new VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog()
                                                                         .build();
                    StrictMode.setVmPolicy(vmPolicy);
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    StrictMode.VmPolicy vmPolicy = new VmPolicy.Builder().detectLeakedSqlLiteObjects()
                                                                         .detectLeakedClosableObjects().penaltyLog()
                                                                         .build();
                    StrictMode.setVmPolicy(vmPolicy);
                } else {
                    StrictMode.VmPolicy vmPolicy = new VmPolicy.Builder().detectLeakedSqlLiteObjects()
                                                                         .detectLeakedClosableObjects()
                                                                         .detectLeakedRegistrationObjects().penaltyLog()
                                                                         .build();
                    StrictMode.setVmPolicy(vmPolicy);
                }
            }
        }
    }

    /**
     * 在运行模式为MODE_DEBUG, API level > 8时关闭StrictMode的VmPolicy
     */
    public void disableStrictModeVmPolicy() {
        int runningMode = Doraemon.getRunningMode();
        // Only the VM policy is reset; the thread policy and mIsStarted stay as they were.
        if (runningMode == Doraemon.MODE_DEBUG) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                DoraemonLog.d(TAG, "StrictMode need API level greater than 8");
            } else {
                DoraemonLog.d(TAG, "Disable StrictMode of thread: " + Thread.currentThread().getName());
                StrictMode.VmPolicy vmPolicy = new VmPolicy.Builder().build();
                StrictMode.setVmPolicy(vmPolicy);
            }
        }
    }

}
