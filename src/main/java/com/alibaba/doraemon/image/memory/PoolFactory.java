package com.alibaba.doraemon.image.memory;

/**
 * The pools of byte memory shared by the image loader and the requests.
 */
public class PoolFactory {

    private static PoolFactory sInstance;

    private final PooledByteBufferFactory mPooledByteBufferFactory = new PooledByteBufferFactory();

    private final CommonByteArrayPool mCommonByteArrayPool = new CommonByteArrayPool();

    public static synchronized PoolFactory getInstance() {
        if (sInstance == null) {
            sInstance = new PoolFactory();
        }
        return sInstance;
    }

    public PooledByteBufferFactory getPooledByteBufferFactory() {
        return mPooledByteBufferFactory;
    }

    public CommonByteArrayPool getCommonByteArrayPool() {
        return mCommonByteArrayPool;
    }
}
