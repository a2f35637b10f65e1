/*
 * Static reporting helpers that turn health measurements into reports through two artifacts
 * fetched from Doraemon on each call. Memory increments and peaks use the Statistics artifact's
 * register/commit API with dimension and measure sets. Wake lock, sensor, alarm and thread times
 * go only to PerfLog. Black-box thread time, power and traffic go to both a Statistics count event
 * and PerfLog. initMoTuDimension must run before any commit to the ActivityMemory or PeakMemory
 * points, and MemoryStatistics calls it from its constructor for that reason. Each reporter drops
 * non-positive amounts or empty names.
 */
package com.alibaba.doraemon.impl.health.Statistics;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.impl.trace.PerfLogImpl;
import com.alibaba.doraemon.statistics.Statistics;
import com.alibaba.doraemon.trace.PerfLog;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

public class HealthStatistics {

    private static final String TAG = "HealthStatistics";

    private static final String DEFAULT_MODULE = "Doraemon";

    private static final String DD_MODULE = "DD";

    private static final String UI_MONITOR_POINT = "ActivityMemory";

    private static final String PEAK_MONITOR_POINT = "PeakMemory";

    private static final String TRFFIC_MONITOR_POINT = "Traffic";

    private static final String WAKELOCK_MONITOR_POINT = "WakeLock";

    private static final String SENSOR_MONITOR_POINT = "Sensor";

    private static final String ALARM_MONITOR_POINT = "Alarm";

    private static final String POWER_MONITOR_POINT = "Power";

    private static final String THREAD_MONITOR_POINT = "Thread";

    private static final String THREAD_BLK_MONITOR_POINT = "Thread_BLK";

    private static final String DIM_ACTIVITY_KEY = "activity";

    private static final String MEAS_INCREMENT_KEY = "increment";

    private static final String MEAS_DURATION_KEY = "duration";

    private static final String MEAS_PERCENTAGE_KEY = "percentage";

    private static final String MEAS_PEAK_KEY = "peak";

    /**
     * Dimension set to "true" or "false" in reportMemoryIncrement, depending on whether the device
     * runs API level 21 (LOLLIPOP) or later.
     */
    private static final String DIM_IS_21 = "21_LEVEL";

    /** monitor initialization */
    public static void initMoTuDimension() {
        // Registers the ActivityMemory point with two dimensions and three measures, and the
        // PeakMemory point with two measures and no dimension set. Because PeakMemory has no
        // dimensions, reportPeakMemory commits with a null dimension value set.
        Statistics statistics = (Statistics) Doraemon.getArtifact("STATISTICS");
        // UI monitor point
        DimensionSet dimensionSet = DimensionSet.create();
        dimensionSet.addDimension(DIM_ACTIVITY_KEY);
        dimensionSet.addDimension(DIM_IS_21);
        MeasureSet measureSet = MeasureSet.create();
        measureSet.addMeasure(MEAS_INCREMENT_KEY);
        measureSet.addMeasure(MEAS_DURATION_KEY);
        measureSet.addMeasure(MEAS_PERCENTAGE_KEY);
        statistics.register(DEFAULT_MODULE, UI_MONITOR_POINT, measureSet, dimensionSet);

        // Peak monitor point
        measureSet = MeasureSet.create();
        measureSet.addMeasure(MEAS_PEAK_KEY);
        measureSet.addMeasure(MEAS_PERCENTAGE_KEY);
        statistics.register(DEFAULT_MODULE, PEAK_MONITOR_POINT, measureSet);
    }

    /**
     * Commits one ActivityMemory record holding increment, duration and the increment's share of
     * the heap limit. For example, increment 8 MB with dalvikMax 256 MB gives percentage 0.03125.
     */
    public static void reportMemoryIncrement(String activity, long dalvikMax, long increment, long duration) {
        if (increment > 0) {
            Statistics statistics = (Statistics) Doraemon.getArtifact("STATISTICS");
            DimensionValueSet dimensionValueSet = DimensionValueSet.create();
            dimensionValueSet.setValue(DIM_ACTIVITY_KEY, activity);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dimensionValueSet.setValue(DIM_IS_21, "true");
            } else {
                dimensionValueSet.setValue(DIM_IS_21, "false");
            }
            MeasureValueSet measureValueSet = MeasureValueSet.create();
            measureValueSet.setValue(MEAS_INCREMENT_KEY, increment);
            measureValueSet.setValue(MEAS_DURATION_KEY, duration);
            // The cast to double happens before the division. Integer division would give 0 for
            // any increment smaller than dalvikMax.
            measureValueSet.setValue(MEAS_PERCENTAGE_KEY, (double) increment / dalvikMax);
            statistics.commit(DEFAULT_MODULE, UI_MONITOR_POINT, dimensionValueSet, measureValueSet);
        }
    }

    /**
     * The percentage is computed in float here. For example, peak 128 MB of 512 MB gives 0.25.
     */
    public static void reportPeakMemory(long dalvikMax, long peak) {
        if (peak > 0) {
            Statistics statistics = (Statistics) Doraemon.getArtifact("STATISTICS");
            MeasureValueSet measureValueSet = MeasureValueSet.create();
            measureValueSet.setValue(MEAS_PERCENTAGE_KEY, (float) peak / dalvikMax);
            measureValueSet.setValue(MEAS_PEAK_KEY, peak);
            statistics.commit(DEFAULT_MODULE, PEAK_MONITOR_POINT, null, measureValueSet);
        }
    }

    public static void reportWakeLockTime(long duration) {
        if (duration > 0) {
            PerfLog perfLog = (PerfLog) Doraemon.getArtifact("PERFLOG");
            perfLog.info(65502, DEFAULT_MODULE, WAKELOCK_MONITOR_POINT, duration);
        }
    }

    public static void reportSensorTime(int type, long duration) {
        if (duration > 0) {
            PerfLog perfLog = (PerfLog) Doraemon.getArtifact("PERFLOG");
            // The sensor type is passed as a string argument. PowerStatistics always passes type
            // 0.
            perfLog.info(65502, DEFAULT_MODULE, SENSOR_MONITOR_POINT, type + "", duration);
        }
    }

    public static void reportAlarmCount(String method) {
        if (!TextUtils.isEmpty(method)) {
            PerfLog perfLog = (PerfLog) Doraemon.getArtifact("PERFLOG");
            // Each qualifying alarm call is logged under its method name with a value of 1.0, so
            // each entry counts as one call.
            perfLog.info(65502, DEFAULT_MODULE, ALARM_MONITOR_POINT, method, 1.0d);
        }
    }

    public static void reportThreadTime(String module, long duration) {
        if (!TextUtils.isEmpty(module) && duration > 0) {
            PerfLog perfLog = (PerfLog) Doraemon.getArtifact("PERFLOG");
            perfLog.info(65502, DEFAULT_MODULE, THREAD_MONITOR_POINT, module, duration);
        }
    }

    /**
     * Reports one thread run twice: as a count event under the DD module, and as a PerfLog entry
     * whose name joins module and hash. For example, module "Sync" with hash 42 gives "Sync(42)".
     */
    public static void reportBlackBoxThreadTime(String module, int hashCode, long duration, boolean bgPowerState, String netType) {
        if (!TextUtils.isEmpty(module) && duration > 0) {
            Statistics statistics = (Statistics) Doraemon.getArtifact("STATISTICS");
            statistics.commitCountEvent(DD_MODULE, THREAD_MONITOR_POINT, module, duration);

            PerfLog perfLog = (PerfLog) Doraemon.getArtifact("PERFLOG");
            perfLog.info(65502, DD_MODULE, THREAD_MONITOR_POINT, bgPowerState, netType, module + "("
                    + hashCode + ")", duration);
        }
    }

    public static void reportPowerValue(boolean bgPowerState, double power) {
        if (power > 0) {
            Statistics statistics = (Statistics) Doraemon.getArtifact("STATISTICS");
            // The boolean state is turned into the string "true" or "false" and passed as the
            // count event's third argument.
            statistics.commitCountEvent(DEFAULT_MODULE, POWER_MONITOR_POINT, "" + bgPowerState, power);
            PerfLog perfLog = (PerfLog) Doraemon.getArtifact("PERFLOG");
            // The network type is read from the static PerfLogImpl.sNetType at the moment of the
            // call, and an empty string fills the name slot.
            perfLog.info(65502, DEFAULT_MODULE, POWER_MONITOR_POINT, bgPowerState, PerfLogImpl.sNetType, "", power);
        }
    }

    /**
     * Same flow as reportPowerValue, but under the Traffic point.
     */
    public static void reportTrafficValue(boolean bgPowerState, double traffic) {
        if (traffic > 0) {
            Statistics statistics = (Statistics) Doraemon.getArtifact("STATISTICS");
            statistics.commitCountEvent(DEFAULT_MODULE, TRFFIC_MONITOR_POINT, "" + bgPowerState, traffic);
            PerfLog perfLog = (PerfLog) Doraemon.getArtifact("PERFLOG");
            perfLog.info(65502, DEFAULT_MODULE, TRFFIC_MONITOR_POINT, bgPowerState, PerfLogImpl.sNetType, "",
                    traffic);
        }
    }

}
