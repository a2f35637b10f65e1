package com.alibaba.doraemon.impl.trace;

import android.content.Context;

import com.alibaba.doraemon.ArtifactFetcher;

/**
 * Artifact "PERFLOG": one PerfLogImpl for the application.
 */
public class PerfLogFetcher implements ArtifactFetcher {

    private PerfLogImpl mPerfLog;

    @Override
    public Object getArtifact() {
        return mPerfLog;
    }

    @Override
    public void init(Context context) {
        mPerfLog = new PerfLogImpl(context);
    }
}
