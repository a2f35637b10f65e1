package com.alibaba.doraemon;

import android.content.Context;

/**
 * Makes one kind of artifact for Doraemon. init runs once, when the fetcher is registered with
 * Doraemon.init; getArtifact runs on every lookup.
 */
public interface ArtifactFetcher {

    public Object getArtifact();

    public void init(Context context);
}
