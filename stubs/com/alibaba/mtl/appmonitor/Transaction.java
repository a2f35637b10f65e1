// Stand-in for the app monitor SDK (com.alibaba.mtl.appmonitor, not served): one duration of a
// monitor point, from begin to end, handed to the local AppMonitor log.
package com.alibaba.mtl.appmonitor;

public class Transaction {

    private final String module;
    private final String monitorPoint;
    private long beginTime = -1;

    Transaction(String module, String monitorPoint) {
        this.module = module;
        this.monitorPoint = monitorPoint;
    }

    public void begin(String measureName) {
        beginTime = System.currentTimeMillis();
    }

    public void end(String measureName) {
        if (beginTime >= 0) {
            AppMonitor.log("stat", module, monitorPoint, measureName + "=" + (System.currentTimeMillis() - beginTime));
            beginTime = -1;
        }
    }
}
