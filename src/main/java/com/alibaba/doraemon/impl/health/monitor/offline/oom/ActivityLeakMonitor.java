/*
 * Wraps an optional reference-watching facility behind a lazily created singleton. A static check
 * decides once whether the class bgv can be loaded. startMonitor installs it on the application to
 * get a ReferenceWatcher, and watch hands objects to that watcher. Every monitor call is skipped
 * in release mode or when the class is absent.
 */
package com.alibaba.doraemon.impl.health.monitor.offline.oom;

import android.app.Application;

import com.alibaba.doraemon.Doraemon;

import unnamed.ReferenceWatcher;
import unnamed.bgv;

public class ActivityLeakMonitor {

    private static final String TAG        = "ActivityLeakMonitor";

    private ReferenceWatcher    mRefWatcher;
    private Application         mApplication;
    private static ActivityLeakMonitor mInstance;
    private boolean             mIsStarted = false;
    private static boolean      sHasLeakCanaryPkg;

    static {
        // Runs once at class load; if the lookup throws ClassNotFoundException the flag stays
        // false, and startMonitor, stopMonitor and watch then do nothing.
        sHasLeakCanaryPkg = false;
        Class leakcanary = null;
        try {
            leakcanary = Class.forName("unnamed.bgv");
            if (leakcanary != null) {
                sHasLeakCanaryPkg = true;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            sHasLeakCanaryPkg = false;
        }
    }

    public ActivityLeakMonitor(Application application){
        mApplication = application;
    }
    
    
    /**
     * Returns the first instance created; the application passed on later calls is ignored.
     */
    public static synchronized ActivityLeakMonitor getInstance(Application application){
        if (mInstance == null) {
            mInstance = new ActivityLeakMonitor(application);
        }
        return mInstance;
    }
    
    /**
     * start the memory monitor.
     */
    public synchronized void startMonitor(){
        if (Doraemon.MODE_RELEASE != Doraemon.getRunningMode() && sHasLeakCanaryPkg){
            int mode = Doraemon.getRunningMode();
            // Installs only in debug mode and only once until stopMonitor clears mIsStarted, so
            // repeated calls do not install twice.
            if (mode == Doraemon.MODE_DEBUG && !mIsStarted) {
                mRefWatcher = bgv.install(mApplication);
                mIsStarted = true;
            }
        }
    }
    
    /**
     * stop the memory monitor.
     */
    public synchronized void stopMonitor(){
        // Does not check debug mode or mIsStarted, so it uninstalls whenever the mode is not
        // release.
        if (Doraemon.MODE_RELEASE != Doraemon.getRunningMode() && sHasLeakCanaryPkg){
            bgv.uninstall(mApplication);
            mRefWatcher = null;
            mIsStarted = false;
        }
    }
    
    /**
     * Hands the given reference to the reference watcher while the monitor is started.
     * @param watchedReference
     */
    public void watch(Object watchedReference){
        if (Doraemon.MODE_RELEASE != Doraemon.getRunningMode() && sHasLeakCanaryPkg){
            // Not synchronized; references passed before startMonitor or after stopMonitor are
            // dropped without notice.
            if (mIsStarted && mRefWatcher != null) {
                mRefWatcher.watch(watchedReference);
            }
        }
    }
}
