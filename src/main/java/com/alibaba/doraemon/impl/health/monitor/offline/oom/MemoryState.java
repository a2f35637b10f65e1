/*
 * Polls the process's Dalvik heap usage and notifies registered MemoryListeners when it gets high.
 * Once started in debug mode, a task on the main-thread Handler runs every ten seconds. Each
 * activity resume re-arms that task, and system low-memory callbacks also run it. Each check
 * compares used heap with the runtime maximum. Above 80% listeners get onMemoryWarn; above 50%
 * while in the background they get onMemoryWarnInBg. Foreground state comes from the lifecycle
 * artifact's app-state callbacks.
 */
package com.alibaba.doraemon.impl.health.monitor.offline.oom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.DoraemonLog;
import com.alibaba.doraemon.impl.health.MemoryData;
import com.alibaba.doraemon.lifecycle.APPStateListener;
import com.alibaba.doraemon.lifecycle.ActivityLifecycleCallbacksCompat;
import com.alibaba.doraemon.lifecycle.LifecycleMonitor;
import com.alibaba.doraemon.utils.MemoryUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MemoryState {

    /**
     * Listener to get notified if memory is insufficient.
     */
    public static interface MemoryListener {
        public void onMemoryWarnInBg();

        public void onMemoryWarn(float percentage);
    }

    private static final String TAG             = "MemoryState";
    /**
     * Delay in milliseconds between periodic checks, i.e. ten seconds.
     */
    private static final int    MEMORY_CHECK_INTVL = 10000;
    /**
     * SimpleDateFormat is not thread-safe, so getData locks on it.
     */
    private static final SimpleDateFormat sSdf                  = new SimpleDateFormat("mm:ss",
            Locale.getDefault());
    private static MemoryState mInstance;
    /**
     * Guarded by its own monitor because registration and notification happen outside the
     * synchronized instance methods.
     */
    private final List<MemoryListener> mMemoryListeners = new ArrayList<MemoryState.MemoryListener>();
    private boolean             mIsBackground       = false;
    private boolean             mIsStarted          = false;
    private Handler             mHandler;
    private Context             mContext;
    /**
     * Maximum heap in megabytes, set once in the constructor.
     */
    private long                mDalvikMax          = 0L;
    private ComponentCallbacks  mComponentCallbacks = new ComponentCallbacks() {

        @SuppressLint("NewApi")
        @Override
        public void onConfigurationChanged(Configuration config) {
        }

        @Override
        public void onLowMemory() {
            DoraemonLog.e(TAG, "application is in low memory !!");
            // Runs a check right away on the calling thread instead of waiting for the timer.
            checkMemoryUsed();

        }

    };
    private ActivityLifecycleCallbacksCompat mLifecycleCallbacks = new ActivityLifecycleCallbacksCompat() {

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @SuppressLint("NewApi")
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outBundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {

            // Removing first keeps a single pending check; each resume restarts the ten-second
            // wait, so frequent resumes postpone checks.
            mHandler.removeCallbacks(mCheckTask);
            mHandler.postDelayed(mCheckTask, MEMORY_CHECK_INTVL);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }
    };

    private APPStateListener mAPPStateListener   = new APPStateListener() {

        @Override
        public void onEnterForeground() {
            mIsBackground = false;
        }

        @Override
        public void onEnterBackground() {
            mIsBackground = true;
        }
    };

    private Runnable            mCheckTask          = new Runnable() {

        @Override
        public void run() {
            checkMemoryUsed();
            // Re-posts itself, so checks continue until stop removes the callback.
            mHandler.postDelayed(this, MEMORY_CHECK_INTVL);
        }
    };

    MemoryState(Context context) {
        mContext = context;
        // Shifting by 20 converts bytes to megabytes; for example 268435456 bytes becomes 256.
        mDalvikMax = Runtime.getRuntime().maxMemory() >> 20;
        // Bound to the main looper, so periodic checks and the listener calls they make run on the
        // UI thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Keeps the context from the first call; later arguments are ignored.
     */
    public static synchronized MemoryState getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MemoryState(context);
        }
        return mInstance;
    }

    @SuppressLint("NewApi")
    public synchronized void start() {
        int mode = Doraemon.getRunningMode();
        if (mode == Doraemon.MODE_DEBUG && !mIsStarted) {
            // Component callbacks are registered only from API 14 on; on older versions low-memory
            // checks do not happen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mContext.getApplicationContext().registerComponentCallbacks(mComponentCallbacks);
            }
            LifecycleMonitor monitor = (LifecycleMonitor)Doraemon.getArtifact("LIFECYCLE");
            monitor.registerActivityLifecycleCallbacks(mLifecycleCallbacks);
            monitor.registerAppStateListener(mAPPStateListener);
            mHandler.postDelayed(mCheckTask, MEMORY_CHECK_INTVL);
            mIsStarted = true;
        }
    }

    @SuppressLint("NewApi")
    public synchronized void stop() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mContext.getApplicationContext().unregisterComponentCallbacks(mComponentCallbacks);
        }
        LifecycleMonitor monitor = (LifecycleMonitor)Doraemon.getArtifact("LIFECYCLE");
        monitor.unregisterActivityLifecycleCallbacks(mLifecycleCallbacks);
        monitor.unregisterAppStateListener(mAPPStateListener);
        // Cancels any pending periodic check so the self-reposting task stops.
        mHandler.removeCallbacks(mCheckTask);
        mIsStarted = false;
    }

    public void registerMemoryListener(MemoryListener listener) {
        synchronized (mMemoryListeners) {
            mMemoryListeners.add(listener);
        }
    }

    public void unregisterMemoryListener(MemoryListener listener) {
        synchronized (mMemoryListeners) {
            mMemoryListeners.remove(listener);
        }
    }

    private void checkMemoryUsed() {
        MemoryData mdata = getData();
        DoraemonLog.d(TAG,
                "warn memory use: curMemory=" + mdata.memDalvik + " dalvikMax=" + this.mDalvikMax);
        // Both values must be in the same unit for the ratio to hold; a zero maximum would give
        // infinity or NaN rather than throw, since this is float division.
        float percentage = (float)mdata.memDalvik / this.mDalvikMax;
        // For example 210 over 256 is about 0.82, so onMemoryWarn fires. 150 over 256 is about
        // 0.59, so only onMemoryWarnInBg fires, and only while in the background; below 0.5
        // nothing is sent.
        if (percentage > 0.8) {
            synchronized (mMemoryListeners) {
                // Listeners are called while the list lock is held, so registration waits until
                // all have returned.
                for (MemoryListener listener : mMemoryListeners) {
                    listener.onMemoryWarn(percentage);
                }
            }

        } else if (mIsBackground && percentage > 0.5) {
            synchronized (mMemoryListeners) {
                for (MemoryListener listener : mMemoryListeners) {
                    listener.onMemoryWarnInBg();
                }
            }
        }

    }

    /**
     * Get heap memory info of this process
     * 
     * @return MemoryData
     */
    public static MemoryData getData() {
        MemoryData data = new MemoryData();

        // Only element 1 of each array is used, divided by 1024.
        long[] info3 = MemoryUtil.getHeapDalvik();
        long[] info4 = MemoryUtil.getHeapNative();
        data.memDalvik = info3[1] / 1024;
        data.memNative = info4[1] / 1024;
        // memTotal is Dalvik plus native, in the same scaled unit.
        data.memTotal = data.memNative + data.memDalvik;

        synchronized (sSdf) {
            // Records minutes and seconds only, as "mm:ss".
            data.time = sSdf.format(new Date());
        }

        return data;
    }

}
