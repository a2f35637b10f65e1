package com.alibaba.doraemon.trace;

import java.io.OutputStream;
import java.util.Date;
import java.util.Map;

/**
 * Artifact "PERFLOG": performance samples of a module's monitor point, type 65502 summed as counts
 * and 65503 averaged, written per user to the perf log.
 */
public interface PerfLog {

    public void info(int type, String module, String monitorPoint, double accValue);

    public void info(int type, String module, String monitorPoint, String arg, double accValue);

    public void info(int type, String module, String monitorPoint, Map<String, String> measures, double accValue);

    public void info(int type, String module, String monitorPoint, boolean isForeground, String netType, String arg,
                     double accValue);

    public void info(int type, String module, String monitorPoint, boolean isForeground, String netType,
                     Map<String, String> measures, double accValue);

    public void fill2OutputStream(OutputStream os, String uid, Date from, Date to);
}
