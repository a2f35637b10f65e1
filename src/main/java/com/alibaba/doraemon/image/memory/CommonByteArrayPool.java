package com.alibaba.doraemon.image.memory;

import java.util.LinkedList;

/**
 * Reuses byte arrays: get gives a released array at least as long as asked (and at most twice
 * as long), or a new one of that length.
 */
public class CommonByteArrayPool {

    private static final int MAX_POOLED = 16;

    private final LinkedList<byte[]> mFree = new LinkedList<byte[]>();

    CommonByteArrayPool() {
    }

    public synchronized byte[] get(int size) {
        for (java.util.Iterator<byte[]> it = mFree.iterator(); it.hasNext();) {
            byte[] b = it.next();
            if (b.length >= size && b.length <= size * 2L) {
                it.remove();
                return b;
            }
        }
        return new byte[size];
    }

    public synchronized void release(byte[] value) {
        if (value != null && mFree.size() < MAX_POOLED && !mFree.contains(value)) {
            mFree.addFirst(value);
        }
    }
}
