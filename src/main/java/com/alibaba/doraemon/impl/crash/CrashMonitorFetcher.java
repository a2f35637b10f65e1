package com.alibaba.doraemon.impl.crash;

import android.content.Context;

import com.alibaba.doraemon.ArtifactFetcher;

/**
 * Artifact "CRASHMONITOR": one monitor for the application, set up on the first lookup.
 */
public class CrashMonitorFetcher implements ArtifactFetcher {

    private CrashMonitorImpl mCrashMonitor;

    @Override
    public Object getArtifact() {
        return mCrashMonitor;
    }

    @Override
    public void init(Context context) {
        mCrashMonitor = new CrashMonitorImpl();
    }
}
