package com.alibaba.doraemon.impl.lifecycle;

import android.content.Context;

import com.alibaba.doraemon.ArtifactFetcher;

/**
 * Artifact "LIFECYCLE": one monitor for the application.
 */
public class LifecycleMonitorFetcher implements ArtifactFetcher {

    private LifecycleMonitorImpl mMonitor;

    @Override
    public Object getArtifact() {
        return mMonitor;
    }

    @Override
    public void init(Context context) {
        mMonitor = new LifecycleMonitorImpl(context);
    }
}
