package com.alibaba.doraemon.cache;

import java.io.InputStream;

/**
 * One cached body: its data, its description, its length and whether it was stored whole.
 */
public interface CacheEntity {

    public InputStream getCacheData();

    public byte[] getCacheDescription();

    public boolean isIntegrity();

    public long length();
}
