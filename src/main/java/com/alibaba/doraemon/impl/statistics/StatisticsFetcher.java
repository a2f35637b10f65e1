package com.alibaba.doraemon.impl.statistics;

import android.content.Context;

import com.alibaba.doraemon.ArtifactFetcher;

/**
 * Artifact "STATISTICS": one StatisticsImpl for the application. Page timing (StatisticsLog) is
 * set up with it.
 */
public class StatisticsFetcher implements ArtifactFetcher {

    private StatisticsImpl mStatistics;

    @Override
    public Object getArtifact() {
        return mStatistics;
    }

    @Override
    public void init(Context context) {
        mStatistics = new StatisticsImpl(context);
        new StatisticsLog();
    }
}
