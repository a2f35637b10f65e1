/*
 * Implements the Health interface by routing each call to one of two singletons. When the given
 * package name equals the app's own package, the call goes to LocalModeImpl; otherwise it goes to
 * RemoteModeImpl, with the Application passed along. init must run first: it stores the
 * Application in a static field that every other method except addMemoryDumper checks, logging an
 * error and returning if the field is null. The class also owns four lazily created statistics
 * objects. startHealthStatistics and stopHealthStatistics start and stop them together, and
 * mIsStart guards against a double start.
 */
package com.alibaba.doraemon.impl.health;

import android.app.Application;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.DoraemonLog;
import com.alibaba.doraemon.health.Health;
import com.alibaba.doraemon.health.HealthDataCollector;
import com.alibaba.doraemon.health.HealthWarner;
import com.alibaba.doraemon.health.MemoryDumper;
import com.alibaba.doraemon.health.NetworkMonitor;
import com.alibaba.doraemon.impl.health.Statistics.MemoryStatistics;
import com.alibaba.doraemon.impl.health.Statistics.PowerStatistics;
import com.alibaba.doraemon.impl.health.Statistics.ThreadTimeStatistics;
import com.alibaba.doraemon.impl.health.Statistics.TrafficStatistics;
import com.alibaba.doraemon.threadpool.Thread;

/**
 * <p>Class: com.alibaba.doraemon.impl.health.HealthImpl</p >
 * <p>Description: HealthMonitor的实现，主要负责接口的转发，具体实现完全在LocalModeImpl，RemoteModeImpl两个类中</p >
 *
 */
public class HealthImpl implements Health {
    public static final String TAG = "HealthImpl";

    public static final String TRAFFIC_EVENT_NAME = "Traffic";
    /**
     * 单例模式的ctx(防止在activity中new monitor时候，使用activity作为ctx)
     */
    public static Application sApplication;

    /**
     * Shared by addNetworkMonitor and startHealthStatistics, and created by whichever runs first,
     * so monitors added before the start are attached to the same instance that start() later
     * runs.
     */
    private TrafficStatistics mTrafficStat = null;
    private MemoryStatistics mMemoryStat = null;
    private PowerStatistics mPowerStat = null;
    private ThreadTimeStatistics mThreadTimeStat = null;
    /**
     * True between a completed startHealthStatistics and the next stopHealthStatistics; it is read
     * and written only inside those two synchronized methods.
     */
    private boolean mIsStart = false;



    /**
     * Not public; HealthMonitorFetcher in this package creates the instance.
     */
    protected HealthImpl(){
    }

    @Override
    public void init(Application application){
        // Because the field is static, the last init call on any instance replaces the Application
        // seen by all of them.
        sApplication = application;
        Thread thread = (Thread)Doraemon.getArtifact("THREAD");

        // Configures the "HEALTH" group on the thread artifact with setGroupConcurrents(1);
        // stopRecord names the same group again before it starts its callback Runnable.
        thread.addThread2Group("HEALTH");
        thread.setGroupConcurrents(1);
    }

    @Override
    public void openHealthData(){
        // Without init the call does nothing beyond this log line, and no exception reaches the
        // caller.
        if(sApplication == null){
            DoraemonLog.e(TAG,"please init health first !!");
            return;
        }

        LocalModeImpl.getInstance(sApplication).registerReceiver(sApplication);
    }

    @Override
    public void startRecord(int type,String packageName) {

        if(sApplication == null){
            DoraemonLog.e(TAG,"please init health first !!");
            return;
        }
        String inPkgName = sApplication.getPackageName();

        // String.equals with a null packageName is false, so a null name goes down the remote
        // branch instead of failing here.
        if (inPkgName.equals(packageName)) {
            LocalModeImpl.getInstance(sApplication).startRecord(type,packageName);
        } else {
            RemoteModeImpl.getInstance().startRecord(sApplication, type,packageName);
        }
    }

    @Override
    public void stopRecord(int type,String packageName, final HealthDataCollector dataReceiver) {

        if(sApplication == null){
            DoraemonLog.e(TAG,"please init health first !!");
            return;
        }
        String inPkgName = sApplication.getPackageName();

        if (inPkgName.equals(packageName)) {
            // The local result is read synchronously on the caller's thread, and only the callback
            // is handed to the thread artifact. A null dataReceiver therefore fails inside the
            // Runnable, not here. dataStr must be final for the anonymous class to capture it.
            final String dataStr = LocalModeImpl.getInstance(sApplication).stopRecord(type,packageName);
            Thread thread = (Thread)Doraemon.getArtifact("THREAD");
            thread.addThread2Group("HEALTH");
            thread.start(new Runnable() {
                @Override
                public void run() {
                    dataReceiver.onDataCollect(dataStr);
                }
            });
        } else {
            RemoteModeImpl.getInstance().stopRecord(sApplication, type,packageName,dataReceiver);
        }
    }

    @Override
    public void addNetworkMonitor(String moduleName, NetworkMonitor monitor) {

        if(sApplication == null){
            DoraemonLog.e(TAG,"please init health first !!");
            return;
        }

        // The monitor is registered twice, with LocalModeImpl and with the traffic statistics
        // object. That object is created here if needed, even when statistics have not been
        // started.
        LocalModeImpl.getInstance(sApplication).addNetworkMonitor(moduleName,monitor);

        if(mTrafficStat == null){
            mTrafficStat = new TrafficStatistics(sApplication);
        }
        mTrafficStat.addNetworkMonitor(moduleName,monitor);
    }

    @Override
    public void addMemoryDumper(MemoryDumper memoryDumper) {
    }

    @Override
    public void startMonitor(String packageName) {

        if(sApplication == null){
            DoraemonLog.e(TAG,"please init health first !!");
            return;
        }
        String inPkgName = sApplication.getPackageName();

        if (inPkgName.equals(packageName)) {
            LocalModeImpl.getInstance(sApplication).startMonitor(packageName);
        } else {
            RemoteModeImpl.getInstance().startMonitor(sApplication, packageName);
        }
    }

    @Override
    public void stopMonitor(String packageName) {

        if(sApplication == null){
            DoraemonLog.e(TAG,"please init health first !!");
            return;
        }

        String inPkgName = sApplication.getPackageName();

        if (inPkgName.equals(packageName)) {
            LocalModeImpl.getInstance(sApplication).stopMonitor(packageName);
        } else {
            RemoteModeImpl.getInstance().stopMonitor(sApplication, packageName);
        }
    }

    @Override
    public void startStrictMode() {

        if(sApplication == null){
            DoraemonLog.e(TAG,"please init health first !!");
            return;
        }

        LocalModeImpl.getInstance(sApplication).startStrictMode();
    }

    @Override
    public void stopStrictMode() {

        if(sApplication == null){
            DoraemonLog.e(TAG,"please init health first !!");
            return;
        }
        LocalModeImpl.getInstance(sApplication).stopStrictMode();
    }

    @Override
    public void enableStrictModeVmPolicy() {

        if(sApplication == null){
            DoraemonLog.e(TAG,"please init health first !!");
            return;
        }

        LocalModeImpl.getInstance(sApplication).enableStrictModeVmPolicy();
    }

    @Override
    public void disableStrictModeVmPolicy() {

        if(sApplication == null){
            DoraemonLog.e(TAG,"please init health first !!");
            return;
        }

        LocalModeImpl.getInstance(sApplication).disableStrictModeVmPolicy();
    }

    @Override
    public void addHealthWarner(String packageName, HealthWarner warner) {

        if(sApplication == null){
            DoraemonLog.e(TAG,"please init health first !!");
            return;
        }

        String inPkgName = sApplication.getPackageName();

        if (inPkgName.equals(packageName)) {
            // The local side holds a single warner: a new one replaces the previous one, and
            // removeHealthWarner clears it by passing null. The remote side instead receives the
            // package name with each add and remove.
            LocalModeImpl.getInstance(sApplication).setLocalHealthWarner(warner);
        } else {
            RemoteModeImpl.getInstance().addHealthWarner(sApplication, packageName,warner);
        }
    }

    @Override
    public void removeHealthWarner(String packageName) {

        if(sApplication == null){
            DoraemonLog.e(TAG,"please init health first !!");
            return;
        }
        String inPkgName = sApplication.getPackageName();

        if (inPkgName.equals(packageName)) {
            LocalModeImpl.getInstance(sApplication).setLocalHealthWarner(null);
        } else {
            RemoteModeImpl.getInstance().removeHealthWarner(sApplication, packageName);
        }
    }

    @Override
    public synchronized void startHealthStatistics() {
        if(sApplication == null){
            DoraemonLog.e(TAG,"please init health first !!");
            return;
        }

        // Makes repeated starts a no-op; together with synchronized, two racing callers cannot
        // start the statistics twice.
        if(mIsStart){
            return;
        }

        // Each object is created once and then reused, so a stop followed by a start restarts the
        // same instances rather than building new ones.
        if(mTrafficStat == null){
            mTrafficStat = new TrafficStatistics(sApplication);
        }
        mTrafficStat.start();

        if(mMemoryStat == null){
            mMemoryStat = new MemoryStatistics(sApplication);
        }
        mMemoryStat.start();

        if(mPowerStat == null){
            mPowerStat = new PowerStatistics(sApplication);
        }
        mPowerStat.start();

        if(mThreadTimeStat == null){
            mThreadTimeStat = new ThreadTimeStatistics(sApplication);
        }
        mThreadTimeStat.start();

        mIsStart = true;
    }

    @Override
    public synchronized void stopHealthStatistics() {
        if(sApplication == null){
            DoraemonLog.e(TAG,"please init health first !!");
            return;
        }

        // Stopping is not gated on mIsStart: a stop without a prior start still calls stop() on
        // any object already created, such as the traffic object made by addNetworkMonitor. The
        // null checks cover objects never created.
        if(mTrafficStat != null){
            mTrafficStat.stop();
        }

        if(mMemoryStat != null){
            mMemoryStat.stop();
        }

        if(mPowerStat != null){
            mPowerStat.stop();
        }

        if(mThreadTimeStat != null){
            mThreadTimeStat.stop();
        }

        mIsStart = false;
    }

    @Override
    public void watchLeakObject(Object object) {
        if(sApplication == null){
            DoraemonLog.e(TAG,"please init health first !!");
            return;
        }

        // In any other mode the object is ignored without any log line.
        int mode = Doraemon.getRunningMode();
        //仅调试模式下启用内存泄漏检测
        if (mode == Doraemon.MODE_DEBUG) {
            LocalModeImpl.getInstance(sApplication).watchLeakObject(object);
        }
    }

}
