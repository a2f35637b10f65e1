package com.alibaba.doraemon.impl.eventbus;

import android.content.Context;

import com.alibaba.doraemon.ArtifactFetcher;

/**
 * Artifact "EVENTBUTLER": one butler for the application.
 */
public class EventButlerFetcher implements ArtifactFetcher {

    private EventButlerImpl mEventButler;

    @Override
    public Object getArtifact() {
        return mEventButler;
    }

    @Override
    public void init(Context context) {
        mEventButler = new EventButlerImpl();
    }
}
