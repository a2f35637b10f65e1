/*
 * Holds one cache entry: a data stream, description bytes, an integrity flag and a length. One
 * constructor builds all of these from an in-memory byte array; the other takes a stream whose
 * length and integrity the caller states.
 */
package com.alibaba.doraemon.impl.cache;

import com.alibaba.doraemon.cache.CacheEntity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class CacheEntityImpl implements CacheEntity {
    private InputStream mDataInputStream;
    private byte[] mDescription;
    private boolean mIntegrity;
    private long mLength;

    /**
     * The data is wrapped in a stream, marked intact, and its length comes from the array, so a
     * null array throws NullPointerException.
     */
    public CacheEntityImpl(byte[] data, byte[] description) {
        mDataInputStream = new ByteArrayInputStream(data);
        mDescription = description;
        mIntegrity = true;
        mLength = data.length;
    }

    /**
     * The length and integrity given here are stored as passed and are never checked against the
     * stream.
     */
    public CacheEntityImpl(InputStream dataInputStream, byte[] description, long length, boolean integrity) {
        mDataInputStream = dataInputStream;
        mDescription = description;
        mLength = length;
        mIntegrity = integrity;
    }

    @Override
    public InputStream getCacheData() {
        // The same stream object is returned on every call, so bytes read by one caller are gone
        // for the next.
        return mDataInputStream;
    }

    @Override
    public byte[] getCacheDescription() {
        return mDescription;
    }

    @Override
    public boolean isIntegrity() {
        return mIntegrity;
    }

    @Override
    public long length() {
        return mLength;
    }
}
