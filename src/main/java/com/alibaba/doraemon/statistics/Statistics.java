package com.alibaba.doraemon.statistics;

import android.app.Application;

import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

/**
 * Artifact "STATISTICS": duration, count, rate and measure statistics. Offline duration events
 * (debug and gray modes) go to the registered listeners; the others go to the monitor SDK.
 */
public interface Statistics {

    /**
     * One duration measured on its own, apart from others of the same module and event.
     */
    public interface AtomStatistics {

        public void startDurationStatistics(String module, String eventId, String value);

        public void endDurationStatistics(String module, String eventId, String value);
    }

    public void initTBS(Application application, String ttid, int mode, String appKey, String appSecret);

    public void uninitTBS();

    public void setUid(String currentUid);

    public String getUid();

    public void startOffLineDurationStatistics(String eventId);

    public void endOffLineDurationStatistics(String eventId);

    public void startOffLineSubDurationStatistics(String parentEventId, String subEventId);

    public void endOffLineSubDurationStatistics(String parentEventId, String subEventId);

    public void startOffLineDurationStatistics(String module, String eventId);

    public void endOffLineDurationStatistics(String module, String eventId);

    public void startOffLineSubDurationStatistics(String module, String parentEventId, String subEventId);

    public void endOffLineSubDurationStatistics(String module, String parentEventId, String subEventId);

    public void startOffLineSubDurationStatistics(String[] keyArray, String subEventId);

    public void endOffLineSubDurationStatistics(String[] keyArray, String subEventId);

    public void removeOffLineDurationStatistics(String key);

    public void startDurationStatistics(String module, String eventId, String value);

    public void endDurationStatistics(String module, String eventId, String value);

    public void commitCountEvent(String module, String eventId, double value);

    public void commitCountEvent(String module, String eventId, String arg, double value);

    public void commitRateSuccess(String module, String eventId);

    public void commitRateFail(String module, String eventId, String errorCode, String errorMsg);

    public void commitRateSuccess(String module, String eventId, String value);

    public void commitRateFail(String module, String eventId, String value, String errorCode, String errorMsg);

    public void registerMeasure(String module, String eventId, String measure);

    public void register(String module, String eventId, MeasureSet measureSet);

    public void register(String module, String name, MeasureSet measureSet, DimensionSet dimensionSet);

    public void commit(String module, String name, DimensionValueSet dimensionValueSet, MeasureValueSet measureValueSet);

    public void commit(String module, String name, DimensionValueSet dimensionValueSet, double value);

    public void commit(String module, String name, double value);

    public void commitWarnEvent(String module, String name, String msg, double value);

    public void commitWarnEvent(String module, String name, String msg, double value, String[] args);

    public void commitFaultEvent(int errorCode);

    public void recordStatistics(int eventId, String page, String... args);

    public void uploadStatistics();

    public AtomStatistics getAtomStatistics();

    public void registerStatisticsListener(StatisticsListener listener);

    public void unregisterStatisticsListener(StatisticsListener listener);
}
