/*
 * Hands out byte buffers from the shared common byte-array pool and takes them back; if the pool
 * lookup throws, a new array of the requested size is allocated instead.
 */
package com.alibaba.doraemon.utils;

import com.alibaba.doraemon.image.memory.PoolFactory;

public class ByteArrayPool {
    public synchronized static byte[] getBuf(int size) {
        byte[] buff = null;
        try {
            buff = PoolFactory.getInstance().getCommonByteArrayPool().get(size);
        } catch (Exception e) {
            e.printStackTrace();
            buff = new byte[size];
        }
        return buff;
    }

    public synchronized static void returnBuf(byte[] buff) {
        if (buff != null) {
            PoolFactory.getInstance().getCommonByteArrayPool().release(buff);
        }
    }
}
