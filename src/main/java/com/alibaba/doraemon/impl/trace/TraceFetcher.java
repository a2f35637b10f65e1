package com.alibaba.doraemon.impl.trace;

import android.content.Context;

import com.alibaba.doraemon.ArtifactFetcher;

/**
 * Artifact "TRACE": each TraceImpl is one trace session, so every lookup gets a new one.
 */
public class TraceFetcher implements ArtifactFetcher {

    @Override
    public Object getArtifact() {
        return new TraceImpl();
    }

    @Override
    public void init(Context context) {
        TraceImpl.init();
    }
}
