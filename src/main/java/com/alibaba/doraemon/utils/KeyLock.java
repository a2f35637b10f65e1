package com.alibaba.doraemon.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One lock per key: threads holding different keys proceed in parallel, the same key waits.
 */
public class KeyLock<K> {

    private final Map<K, LockEntry> mLocks = new HashMap<K, LockEntry>();

    private static class LockEntry {
        final ReentrantLock lock = new ReentrantLock();
        int users = 0;
    }

    public void lock(K key) {
        LockEntry entry;
        synchronized (mLocks) {
            entry = mLocks.get(key);
            if (entry == null) {
                entry = new LockEntry();
                mLocks.put(key, entry);
            }
            entry.users++;
        }
        entry.lock.lock();
    }

    /** Does nothing unless this thread holds the key. */
    public void unlock(K key) {
        synchronized (mLocks) {
            LockEntry entry = mLocks.get(key);
            if (entry == null || !entry.lock.isHeldByCurrentThread()) {
                return;
            }
            entry.lock.unlock();
            if (--entry.users == 0) {
                mLocks.remove(key);
            }
        }
    }
}
