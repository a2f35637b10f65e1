package com.alibaba.doraemon.impl.monitor;

import android.content.Context;

import com.alibaba.doraemon.ArtifactFetcher;

/**
 * Artifact "MONITOR": one monitor for the application.
 */
public class MonitorFetcher implements ArtifactFetcher {

    private MonitorImpl mMonitor;

    @Override
    public Object getArtifact() {
        return mMonitor;
    }

    @Override
    public void init(Context context) {
        mMonitor = new MonitorImpl(context);
    }
}
