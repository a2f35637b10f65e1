package com.alibaba.doraemon.impl.threadpool;

import android.content.Context;

import com.alibaba.doraemon.ArtifactFetcher;

/**
 * Artifact "THREAD": each ThreadImpl runs one task, so every lookup gets a new one.
 */
public class ThreadFetcher implements ArtifactFetcher {

    @Override
    public Object getArtifact() {
        return new ThreadImpl();
    }

    @Override
    public void init(Context context) {
        TaskRunner.getInstance();
    }
}
