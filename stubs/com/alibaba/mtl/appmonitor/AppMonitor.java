// Stand-in for the app monitor SDK (com.alibaba.mtl.appmonitor, not served). The SDK sends the
// app's performance figures to the maker's monitoring servers; here each registration and commit
// is written to the local log (logcat) only, and durations are measured here.
package com.alibaba.mtl.appmonitor;

import android.app.Application;
import android.util.Log;

import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

import java.util.HashMap;
import java.util.Map;

public class AppMonitor {

    private static final String TAG = "AppMonitor";

    private static volatile boolean sLogEnabled = true;

    public static void init(Application application) {
    }

    public static void setSampling(int sampling) {
    }

    public static void setStatisticsInterval(int seconds) {
    }

    public static void enableLog(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void register(String module, String monitorPoint, MeasureSet measures) {
        log("register", module, monitorPoint, String.valueOf(measures.getMeasures().size()));
    }

    public static void register(String module, String monitorPoint, MeasureSet measures, DimensionSet dimensions) {
        log("register", module, monitorPoint, measures.getMeasures().size() + "/" + dimensions.getDimensions());
    }

    static void log(String kind, String module, String monitorPoint, String value) {
        if (sLogEnabled) {
            Log.d(TAG, kind + " " + module + "/" + monitorPoint + " " + value);
        }
    }

    public static class Stat {

        private static final Map<String, Transaction> sTransactions = new HashMap<String, Transaction>();

        public static Transaction createTransaction(String module, String monitorPoint) {
            return new Transaction(module, monitorPoint);
        }

        public static void begin(String module, String monitorPoint, String measureName) {
            Transaction transaction = createTransaction(module, monitorPoint);
            synchronized (sTransactions) {
                sTransactions.put(module + "/" + monitorPoint + "/" + measureName, transaction);
            }
            transaction.begin(measureName);
        }

        public static void end(String module, String monitorPoint, String measureName) {
            Transaction transaction;
            synchronized (sTransactions) {
                transaction = sTransactions.remove(module + "/" + monitorPoint + "/" + measureName);
            }
            if (transaction != null) {
                transaction.end(measureName);
            }
        }

        public static void commit(String module, String monitorPoint, DimensionValueSet dimensions,
                                  MeasureValueSet measures) {
            log("stat", module, monitorPoint, dimensions + " " + measures);
        }

        public static void commit(String module, String monitorPoint, DimensionValueSet dimensions, double value) {
            log("stat", module, monitorPoint, dimensions + " " + value);
        }

        public static void commit(String module, String monitorPoint, double value) {
            log("stat", module, monitorPoint, String.valueOf(value));
        }
    }

    public static class Counter {

        public static void commit(String module, String monitorPoint, double value) {
            log("count", module, monitorPoint, String.valueOf(value));
        }

        public static void commit(String module, String monitorPoint, String arg, double value) {
            log("count", module, monitorPoint, arg + "=" + value);
        }
    }

    public static class Alarm {

        public static void commitSuccess(String module, String monitorPoint) {
            log("success", module, monitorPoint, "");
        }

        public static void commitSuccess(String module, String monitorPoint, String arg) {
            log("success", module, monitorPoint, arg);
        }

        public static void commitFail(String module, String monitorPoint, String errorCode, String errorMsg) {
            log("fail", module, monitorPoint, errorCode + " " + errorMsg);
        }

        public static void commitFail(String module, String monitorPoint, String arg, String errorCode,
                                      String errorMsg) {
            log("fail", module, monitorPoint, arg + " " + errorCode + " " + errorMsg);
        }
    }
}
