/*
 * Creates a CacheImpl from a Context in init and exposes it as an untyped artifact through
 * getArtifact.
 */
package com.alibaba.doraemon.impl.cache;

import android.content.Context;

import com.alibaba.doraemon.ArtifactFetcher;

public class CacheFetcher implements ArtifactFetcher {

    private CacheImpl mCache;

    @Override
    public Object getArtifact() {
        // This returns null before init runs, and a new init call replaces the cache.
        return mCache;
    }

    @Override
    public void init(Context context) {
        mCache = new CacheImpl(context);
    }
}
