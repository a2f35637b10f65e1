package com.alibaba.doraemon.utils;

import android.os.Debug;

/**
 * Heap sizes of this process, in KB: {total, used, free}.
 */
public class MemoryUtil {

    public static long[] getHeapDalvik() {
        Runtime runtime = Runtime.getRuntime();
        long total = runtime.totalMemory() / 1024;
        long free = runtime.freeMemory() / 1024;
        return new long[] {total, total - free, free};
    }

    public static long[] getHeapNative() {
        long total = Debug.getNativeHeapSize() / 1024;
        long used = Debug.getNativeHeapAllocatedSize() / 1024;
        long free = Debug.getNativeHeapFreeSize() / 1024;
        return new long[] {total, used, free};
    }
}
