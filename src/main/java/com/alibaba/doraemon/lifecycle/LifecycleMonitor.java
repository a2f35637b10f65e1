package com.alibaba.doraemon.lifecycle;

/**
 * The activities of the application and its going to the background and back (artifact
 * "LIFECYCLE").
 */
public interface LifecycleMonitor {

    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacksCompat callbacks);

    public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacksCompat callbacks);

    public void registerAppStateListener(APPStateListener listener);

    public void unregisterAppStateListener(APPStateListener listener);
}
