// Stand-in for the monitoring SDK's com.alibaba.mtl.appmonitor.Transaction (the maker's SDK, not
// fetched): times one run of a monitor point from begin to end and commits the duration.
package com.alibaba.mtl.appmonitor;

import android.os.SystemClock;

public class Transaction {

    private final String module;
    private final String monitorPoint;
    private long beginAt = -1;

    Transaction(String module, String monitorPoint) {
        this.module = module;
        this.monitorPoint = monitorPoint;
    }

    public void begin(String measureName) {
        beginAt = SystemClock.elapsedRealtime();
    }

    /** Commits the time since begin, in milliseconds; an end without a begin commits nothing. */
    public void end(String measureName) {
        if (beginAt >= 0) {
            AppMonitor.Stat.commit(module, monitorPoint, SystemClock.elapsedRealtime() - beginAt);
            beginAt = -1;
        }
    }
}
