package com.alibaba.doraemon.impl.cache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The store of small entries behind CacheImpl: each entry (a body and a description) is one file
 * under the directory named by the store's path. When the stored bytes pass the capacity, the
 * entries least recently written are dropped.
 */
public class CacheStore {

    /** One stored entry. */
    public static class Record {
        public final byte[] value;

        public final byte[] description;

        Record(byte[] value, byte[] description) {
            this.value = value;
            this.description = description;
        }
    }

    private final DiskLruCache mStore;

    private final boolean mReadOnly;

    private CacheStore(DiskLruCache store, boolean readOnly) {
        mStore = store;
        mReadOnly = readOnly;
    }

    /**
     * Opens the store at path with room for capacity bytes; a read-only store refuses writes.
     */
    public static CacheStore open(String path, int capacity, boolean readOnly) throws IOException {
        return new CacheStore(DiskLruCache.open(new File(path), 1, 1, capacity > 0 ? capacity : 1), readOnly);
    }

    public synchronized Record get(String key) {
        try {
            DiskLruCache.Snapshot snapshot = mStore.get(key);
            if (snapshot == null) {
                return null;
            }
            DataInputStream in = new DataInputStream(snapshot.getInputStream(0));
            try {
                int desLen = in.readInt();
                byte[] description = null;
                if (desLen >= 0) {
                    description = new byte[desLen];
                    in.readFully(description);
                }
                byte[] value = new byte[in.readInt()];
                in.readFully(value);
                return new Record(value, description);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalStateException e) {
            return null;
        }
    }

    public boolean put(String key, byte[] bytes, byte[] description) {
        return put(key, bytes, bytes == null ? 0 : bytes.length, description);
    }

    /**
     * Stores the first len bytes of bytes (none when bytes is null) with the description.
     */
    public synchronized boolean put(String key, byte[] bytes, int len, byte[] description) {
        if (mReadOnly) {
            return false;
        }
        if (bytes == null) {
            len = 0;
        }
        try {
            DiskLruCache.Editor editor = mStore.edit(key);
            DataOutputStream out = new DataOutputStream(editor.newOutputStream(0, false));
            try {
                out.writeInt(description == null ? -1 : description.length);
                if (description != null) {
                    out.write(description);
                }
                out.writeInt(len);
                if (len > 0) {
                    out.write(bytes, 0, len);
                }
            } finally {
                out.close();
            }
            editor.commit();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True when the key holds an entry of at least minLength bytes of body.
     */
    public synchronized boolean contains(String key, int minLength) {
        Record record = get(key);
        return record != null && record.value.length >= minLength;
    }

    public synchronized boolean remove(String key) {
        try {
            return mStore.remove(key);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public synchronized long size() {
        return mStore.size();
    }

    public synchronized boolean clear() {
        if (mStore.isClosed()) {
            return false;
        }
        mStore.evictAll();
        return true;
    }

    public synchronized void close() {
        try {
            mStore.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
