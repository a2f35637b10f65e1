// Stand-in for the monitoring SDK's com.alibaba.mtl.appmonitor.AppMonitor (the maker's SDK, not
// fetched; it uploads to the maker's servers). Nothing is uploaded here: registered points,
// counts, rates and committed values are kept in memory per module and point and written to the log.
package com.alibaba.mtl.appmonitor;

import android.app.Application;
import android.os.SystemClock;
import android.util.Log;

import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppMonitor {

    private static final String TAG = "AppMonitor";

    private static volatile boolean logEnabled = true;
    private static volatile int sampling;
    private static volatile int statisticsInterval;

    /** Registered points, by "module/point". */
    static final Map<String, MeasureSet> REGISTERED = new ConcurrentHashMap<String, MeasureSet>();

    /** Running totals, by "module/point": counts and sums of committed values, successes, failures. */
    static final Map<String, double[]> TOTALS = new ConcurrentHashMap<String, double[]>();

    public static void init(Application application) {
        if (logEnabled) {
            Log.d(TAG, "init " + (application == null ? null : application.getPackageName()));
        }
    }

    public static void setSampling(int sampling) {
        AppMonitor.sampling = sampling;
    }

    public static void setStatisticsInterval(int seconds) {
        statisticsInterval = seconds;
    }

    public static void enableLog(boolean enabled) {
        logEnabled = enabled;
    }

    public static void register(String module, String monitorPoint, MeasureSet measures) {
        register(module, monitorPoint, measures, null);
    }

    public static void register(String module, String monitorPoint, MeasureSet measures, DimensionSet dimensions) {
        REGISTERED.put(module + "/" + monitorPoint, measures == null ? MeasureSet.create() : measures);
    }

    /** Adds one value to the point's totals: [0] samples, [1] sum, [2] successes, [3] failures. */
    static void record(String module, String monitorPoint, double value, int successes, int failures) {
        String key = module + "/" + monitorPoint;
        synchronized (TOTALS) {
            double[] totals = TOTALS.get(key);
            if (totals == null) {
                totals = new double[4];
                TOTALS.put(key, totals);
            }
            totals[0]++;
            totals[1] += value;
            totals[2] += successes;
            totals[3] += failures;
        }
        if (logEnabled) {
            Log.d(TAG, key + " " + value + (successes > 0 ? " success" : "") + (failures > 0 ? " fail" : ""));
        }
    }

    private static void record(String module, String monitorPoint, double value) {
        record(module, monitorPoint, value, 0, 0);
    }

    /** Durations and values of monitor points. */
    public static class Stat {

        private static final Map<String, Long> BEGUN = new ConcurrentHashMap<String, Long>();

        public static void begin(String module, String monitorPoint, String measureName) {
            BEGUN.put(module + "/" + monitorPoint + "/" + measureName, SystemClock.elapsedRealtime());
        }

        /** Commits the milliseconds since the matching begin; without one nothing is committed. */
        public static void end(String module, String monitorPoint, String measureName) {
            Long beginAt = BEGUN.remove(module + "/" + monitorPoint + "/" + measureName);
            if (beginAt != null) {
                record(module, monitorPoint, SystemClock.elapsedRealtime() - beginAt);
            }
        }

        public static Transaction createTransaction(String module, String monitorPoint) {
            return new Transaction(module, monitorPoint);
        }

        public static void commit(String module, String monitorPoint, double value) {
            record(module, monitorPoint, value);
        }

        public static void commit(String module, String monitorPoint, DimensionValueSet dimensions, double value) {
            record(module, monitorPoint, value);
        }

        public static void commit(String module, String monitorPoint, DimensionValueSet dimensions,
                MeasureValueSet measures) {
            for (Map.Entry<String, Double> entry : measures.getMap().entrySet()) {
                record(module, monitorPoint + "/" + entry.getKey(), entry.getValue());
            }
        }
    }

    /** Counted events. */
    public static class Counter {

        public static void commit(String module, String monitorPoint, double value) {
            record(module, monitorPoint, value);
        }

        public static void commit(String module, String monitorPoint, String arg, double value) {
            record(module, monitorPoint + "/" + arg, value);
        }
    }

    /** Success rates. */
    public static class Alarm {

        public static void commitSuccess(String module, String monitorPoint) {
            record(module, monitorPoint, 0, 1, 0);
        }

        public static void commitSuccess(String module, String monitorPoint, String arg) {
            record(module, monitorPoint + "/" + arg, 0, 1, 0);
        }

        public static void commitFail(String module, String monitorPoint, String errorCode, String errorMsg) {
            record(module, monitorPoint, 0, 0, 1);
        }

        public static void commitFail(String module, String monitorPoint, String arg, String errorCode,
                String errorMsg) {
            record(module, monitorPoint + "/" + arg, 0, 0, 1);
        }
    }
}
