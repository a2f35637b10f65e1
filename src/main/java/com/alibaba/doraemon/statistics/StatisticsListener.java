package com.alibaba.doraemon.statistics;

import com.alibaba.doraemon.impl.statistics.aggregate.DurationEvent;

/**
 * Hears what the STATISTICS artifact records: offline duration events once they complete, and a
 * change of the user account.
 */
public interface StatisticsListener {

    public void onDurationEvent(DurationEvent durationEvent);

    public void onUserChanged(String uid);
}
