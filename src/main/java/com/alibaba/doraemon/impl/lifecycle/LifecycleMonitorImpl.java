package com.alibaba.doraemon.impl.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.alibaba.doraemon.lifecycle.APPStateListener;
import com.alibaba.doraemon.lifecycle.ActivityLifecycleCallbacksCompat;
import com.alibaba.doraemon.lifecycle.LifecycleMonitor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registered once with the Application, it hands every activity callback on to the callbacks
 * registered here, and counts started activities: the first start brings the app to the
 * foreground, the last stop sends it to the background.
 */
public class LifecycleMonitorImpl implements LifecycleMonitor, Application.ActivityLifecycleCallbacks {

    private final List<ActivityLifecycleCallbacksCompat> mCallbacks = new CopyOnWriteArrayList<ActivityLifecycleCallbacksCompat>();

    private final List<APPStateListener> mAppStateListeners = new CopyOnWriteArrayList<APPStateListener>();

    private int mStarted = 0;

    public LifecycleMonitorImpl(Context context) {
        Context app = context.getApplicationContext();
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacksCompat callbacks) {
        if (callbacks != null && !mCallbacks.contains(callbacks)) {
            mCallbacks.add(callbacks);
        }
    }

    @Override
    public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacksCompat callbacks) {
        mCallbacks.remove(callbacks);
    }

    @Override
    public void registerAppStateListener(APPStateListener listener) {
        if (listener != null && !mAppStateListeners.contains(listener)) {
            mAppStateListeners.add(listener);
        }
    }

    @Override
    public void unregisterAppStateListener(APPStateListener listener) {
        mAppStateListeners.remove(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (ActivityLifecycleCallbacksCompat c : mCallbacks) {
            c.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        boolean toForeground;
        synchronized (this) {
            toForeground = mStarted++ == 0;
        }
        if (toForeground) {
            for (APPStateListener l : mAppStateListeners) {
                l.onEnterForeground();
            }
        }
        for (ActivityLifecycleCallbacksCompat c : mCallbacks) {
            c.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (ActivityLifecycleCallbacksCompat c : mCallbacks) {
            c.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityLifecycleCallbacksCompat c : mCallbacks) {
            c.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (ActivityLifecycleCallbacksCompat c : mCallbacks) {
            c.onActivityStopped(activity);
        }
        boolean toBackground;
        synchronized (this) {
            mStarted = Math.max(0, mStarted - 1);
            toBackground = mStarted == 0;
        }
        if (toBackground) {
            for (APPStateListener l : mAppStateListeners) {
                l.onEnterBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (ActivityLifecycleCallbacksCompat c : mCallbacks) {
            c.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (ActivityLifecycleCallbacksCompat c : mCallbacks) {
            c.onActivityDestroyed(activity);
        }
    }
}
