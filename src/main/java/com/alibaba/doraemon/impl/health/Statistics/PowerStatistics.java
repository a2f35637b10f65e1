/*
 * Collects power-related usage for the app. Power is the change in a CPU-usage reading from
 * BatteryUsageKernelFileStrategy between trigger events, reported through HealthStatistics.
 * Readings taken at onEnterForeground and onBackgroundSample also add to a persisted daily total
 * that raises one warning per day above 25. System-resource callbacks time sensor and wake lock
 * holds and count alarm calls. A thread-pool hook times each task from before to after execution.
 * The constructor prepares the battery strategy on a background thread; start registers all
 * listeners once, and stop removes them.
 */
package com.alibaba.doraemon.impl.health.Statistics;

import android.content.Context;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.impl.health.HealthSharePref;
import com.alibaba.doraemon.impl.health.LocalModeImpl;
import com.alibaba.doraemon.impl.health.Statistics.power.BatteryUsageKernelFileStrategy;
import com.alibaba.doraemon.impl.statistics.StatisticsTrigger;
import com.alibaba.doraemon.monitor.Monitor;
import com.alibaba.doraemon.monitor.SystemResListener;
import com.alibaba.doraemon.performance.DDStringBuilder;
import com.alibaba.doraemon.performance.DDStringBuilderProxy;
import com.alibaba.doraemon.threadpool.ThreadMonitorTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class PowerStatistics {
    /**
     * Volatile because it is written by the constructor's background task and read in the trigger
     * callbacks. It stays false until mBatteryStrategy exists, so no callback reads power before
     * the strategy is built.
     */
    private volatile boolean mIsSurpportPowerStat = false;

    private BatteryUsageKernelFileStrategy mBatteryStrategy;

    private boolean mIsStart = false;

    /**
     * Last CPU-usage reading. It starts at 0, so the first delta equals the whole first reading.
     */
    private double mPowerRecordValue = 0;

    /**
     * Today's accumulated power, persisted through HealthSharePref and restored in the
     * constructor.
     */
    private double mBGPower;

    /**
     * Set once the daily warning has been sent and persisted, so a restart on the same day does
     * not warn again.
     */
    private boolean mBGWarned = false;

    private static final float BG_POWER_MAX_VALUE = 25;

    /**
     * Day to which mBGPower belongs, in the same format as mFileNameSdf.
     */
    private String mRecordDateStr;

    private Context mContext;

    private ThreadMonitorTask mThreadListener;

    /**
     * Start times of running tasks, keyed by class name plus hashCode. Every access is inside
     * synchronized(mThreadTimeInfo).
     */
    private HashMap<String, TimeInfo> mThreadTimeInfo = new HashMap<String, PowerStatistics.TimeInfo>();

    /**
     * Counts open wake lock acquisitions. It is null when none are open, and its start is the
     * first acquire's time.
     */
    private TimeInfo mWakeLockTimeInfo = null;

    private TimeInfo mDefSensorTimeInfo = null;

    private SimpleDateFormat mFileNameSdf = new SimpleDateFormat("yyyy-MM-dd");

    public PowerStatistics(final Context context) {

        com.alibaba.doraemon.threadpool.Thread _thread = (com.alibaba.doraemon.threadpool.Thread) Doraemon
                .getArtifact("THREAD");
        // Adds the "HEALTH" group before starting the task that builds the battery strategy.
        _thread.addThread2Group("HEALTH");
        _thread.start(new Runnable() {

            @Override
            public void run() {
                mBatteryStrategy = new BatteryUsageKernelFileStrategy(context, android.os.Process.myPid(),
                        android.os.Process.myUid());
                mIsSurpportPowerStat = mBatteryStrategy.isSurpportStatistics();
            }
        });

        mContext = context;

        // Restores the persisted daily total, its date and the warned flag, so accumulation
        // continues across process restarts.
        mBGPower = HealthSharePref.getBGPower(mContext);
        mRecordDateStr = HealthSharePref.getPowerDate(mContext);
        mBGWarned = HealthSharePref.getBGPowerWarned(mContext);
    }

    public synchronized void start() {
        if (!mIsStart) {
            // Inserted at the head of the trigger listener list rather than appended.
            StatisticsTrigger.getInstance().addTriggerListenerAtHead(mTriggerListener);

            Monitor leaderMonitor = (Monitor) Doraemon.getArtifact("MONITOR");
            leaderMonitor.addSystemResListener(255, mResListener);

            mThreadListener = new ThreadMonitorTask() {

                @Override
                public void onThreadStart(Object callable, String groupName) {

                }

                @Override
                public void onThreadCanceled(Object callable, String groupName) {

                }

                @Override
                public void onBeforeThreadExecute(Object task, String groupName) {
                    // The key joins class name and hashCode. For example, "com.x.Task" with hash
                    // 12345 gives "com.x.Task12345", and onAfterThreadExecute rebuilds the same
                    // key for the same instance.
                    String threadName = task.getClass().getName();
                    DDStringBuilder builder = DDStringBuilderProxy.getDDStringBuilder();
                    builder.append(threadName);
                    builder.append(task.hashCode());
                    String key = builder.toString();
                    TimeInfo info = new TimeInfo();
                    info.name = threadName;
                    info.start = System.currentTimeMillis();
                    synchronized (mThreadTimeInfo) {
                        mThreadTimeInfo.put(key, info);
                    }
                }

                @Override
                public void onAfterThreadExecute(Object task, String groupName) {
                    DDStringBuilder builder = DDStringBuilderProxy.getDDStringBuilder();
                    builder.append(task.getClass().getName());
                    builder.append(task.hashCode());
                    String key = builder.toString();
                    TimeInfo info;
                    synchronized (mThreadTimeInfo) {
                        info = mThreadTimeInfo.remove(key);
                    }

                    if (null != info) {
                        // Wall-clock run time, reported under the task's class name.
                        HealthStatistics.reportThreadTime(info.name, System.currentTimeMillis() - info.start);
                    }
                }
            };
            com.alibaba.doraemon.threadpool.Thread thread = (com.alibaba.doraemon.threadpool.Thread) Doraemon.getArtifact("THREAD");
            thread.start(mThreadListener, null);
            mIsStart = true;
        }
    }

    public synchronized void stop() {
        StatisticsTrigger.getInstance().removeTriggerListener(mTriggerListener);

        Monitor leaderMonitor = (Monitor) Doraemon.getArtifact("MONITOR");
        leaderMonitor.removeSystemResListener(255, mResListener);

        mThreadListener.cancel();
        mIsStart = false;
    }

    private SystemResListener mResListener = new SystemResListener() {

        @Override
        public void onSystemResCalled(int resType, String method, StackTraceElement callStack, Object... params) {
            // Only resource types 1, 2 and 4 are handled. Every other type falls to default and is
            // ignored.
            switch (resType) {
                // sensor
                case 1:
                    // Nested registrations are counted, so the time runs from the first register
                    // to the unregister that brings the count to 0. Example: register, register,
                    // unregister, unregister gives counts 1, 2, 1, 0, with the report made at the
                    // last step. An unregister with no open record is ignored.
                    if ("registerListener".equals(method)) {
                        if (null == mDefSensorTimeInfo) {
                            mDefSensorTimeInfo = new TimeInfo();
                            mDefSensorTimeInfo.start = System.currentTimeMillis();
                            mDefSensorTimeInfo.count = 0;
                        }
                        mDefSensorTimeInfo.count++;
                    }
                    if ("unregisterListener".equals(method)) {
                        if (null != mDefSensorTimeInfo) {
                            mDefSensorTimeInfo.count--;
                            if (mDefSensorTimeInfo.count == 0) {
                                HealthStatistics.reportSensorTime(0, System.currentTimeMillis() - mDefSensorTimeInfo.start);
                                mDefSensorTimeInfo = null;
                            }
                        }
                    }

                    break;
                // alarm
                case 2:
                    // Only these five alarm-setting methods are counted, one report per call.
                    if ("set".equals(method) || "setExact".equals(method) || "setInexactRepeating".equals(method)
                            || "setRepeating".equals(method) || "setWindow".equals(method)) {
                        HealthStatistics.reportAlarmCount(method);
                    }
                    break;
                // wake lock
                case 4:
                    // Same counting as for sensors: the hold time runs from the first acquire to
                    // the release that brings the count to 0.
                    if ("acquire".equals(method)) {
                        if (mWakeLockTimeInfo == null) {
                            mWakeLockTimeInfo = new TimeInfo();
                            mWakeLockTimeInfo.start = System.currentTimeMillis();
                            mWakeLockTimeInfo.count = 0;
                        }
                        mWakeLockTimeInfo.count++;
                    } else if ("release".equals(method)) {
                        if (null != mWakeLockTimeInfo) {
                            mWakeLockTimeInfo.count--;
                            if (mWakeLockTimeInfo.count == 0) {
                                HealthStatistics.reportWakeLockTime(System.currentTimeMillis() - mWakeLockTimeInfo.start);
                                mWakeLockTimeInfo = null;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    };

    public static final class TimeInfo {
        public long start;

        public String name;

        public int count;

    }

    private StatisticsTrigger.OnTriggerListener mTriggerListener = new StatisticsTrigger.OnTriggerListener() {

        @Override
        public void onForegroundSample() {
            if (mIsSurpportPowerStat) {
                double powerValue = getCurPowerValue();
                // The stored reading advances even when the delta is zero or negative. Only
                // positive deltas are reported.
                double power = powerValue - mPowerRecordValue;
                mPowerRecordValue = powerValue;
                if (power > 0) {
                    HealthStatistics.reportPowerValue(true, power);
                }
            }
        }

        @Override
        public void onEnterForeground() {
            // onEnterForeground and onBackgroundSample pass false and feed warnCheck.
            // onForegroundSample and onEnterBackground pass true and never accumulate.
            if (mIsSurpportPowerStat) {
                double powerValue = getCurPowerValue();
                double power = powerValue - mPowerRecordValue;
                mPowerRecordValue = powerValue;
                if (power > 0) {
                    HealthStatistics.reportPowerValue(false, power);
                    warnCheck(power);
                }
            }
        }

        @Override
        public void onEnterBackground() {
            if (mIsSurpportPowerStat) {
                double powerValue = getCurPowerValue();
                double power = powerValue - mPowerRecordValue;
                mPowerRecordValue = powerValue;
                if (power > 0) {
                    HealthStatistics.reportPowerValue(true, power);
                }
            }
        }

        @Override
        public void onBackgroundSample() {
            if (mIsSurpportPowerStat) {
                double powerValue = getCurPowerValue();
                double power = powerValue - mPowerRecordValue;
                mPowerRecordValue = powerValue;
                if (power > 0) {
                    HealthStatistics.reportPowerValue(false, power);
                    // In debug mode, background samples skip the daily warning. onEnterForeground
                    // still accumulates in every mode.
                    if (Doraemon.MODE_DEBUG != Doraemon.getRunningMode()) {
                        warnCheck(power);
                    }
                }
            }
        }
    };

    private double getCurPowerValue() {
        // Reading from the battery strategy. Callers only invoke it once mIsSurpportPowerStat is
        // true.
        return mBatteryStrategy.calcCPUUsage();
    }

    /**
     * When the day changes, the stored record, the total and the warned flag are reset first. For
     * example, total 20 plus power 6 gives 26, which exceeds 25, so notifyWarn(4, "26.0") fires
     * once and the warned flag is persisted.
     */
    private void warnCheck(double power) {
        String dateStr = mFileNameSdf.format(new Date());
        if (!dateStr.equals(mRecordDateStr)) {
            HealthSharePref.clearPowerRecord(mContext);
            mRecordDateStr = dateStr;
            mBGPower = 0;
            mBGWarned = false;
            HealthSharePref.putPowerDate(mContext, mRecordDateStr);
        }

        mBGPower += power;
        HealthSharePref.putBGPower(mContext, (float) mBGPower);
        if (!mBGWarned && mBGPower > BG_POWER_MAX_VALUE) {
            LocalModeImpl.getInstance(mContext).notifyWarn(4, mBGPower + "");
            mBGWarned = true;
            HealthSharePref.putBGPowerWarned(mContext, true);
        }
    }

}
