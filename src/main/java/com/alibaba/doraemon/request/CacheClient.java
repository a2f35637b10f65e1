package com.alibaba.doraemon.request;

import java.io.InputStream;

/**
 * Stores and serves the bodies of requests, keyed by the request's cache key. onReadData returns
 * null when nothing is stored.
 */
public interface CacheClient {

    public boolean onSaveData(Request request, InputStream inputStream, long length, byte[] cacheDescription);

    public Response onReadData(Request request);

    public boolean onRemoveData(Request request);
}
