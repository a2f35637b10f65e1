/*
 * Two-tier disk cache for Android. Small entries are byte arrays kept in a CacheStore file, and
 * large entries are streams kept in a DiskLruCache. Both stores are opened lazily by init on first
 * use. Their capacity comes from the total size of external storage, or else of the app's private
 * cache directory. Reads try the small store first and then the large one, where each entry's
 * second value holds an integrity flag line plus a description. A per-key lock covers large-store
 * reads, writes and removals, and the directory and factor setters take effect only if called
 * before the first operation.
 */
package com.alibaba.doraemon.impl.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.alibaba.doraemon.DoraemonLog;
import com.alibaba.doraemon.cache.Cache;
import com.alibaba.doraemon.cache.CacheEntity;
import com.alibaba.doraemon.utils.ByteArrayPool;
import com.alibaba.doraemon.utils.KeyLock;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class CacheImpl implements Cache {

    private final String       TAG                      = "Cache";

    /**
     * Application context, used by init for storage directories and by processIndependent for the
     * running-process list.
     */
    private Context            mAppContext;

    private static final String DEFAULT_DIR              = "";

    // 如果外部存储可用的话，缓存容量 = 存储总容量 * mSdcardFactor / 该值
    private final int           SDCARD_PROPORTION        = 204;

    // 如果外部存储不可用的话，缓存容量 = APP私有存储总容量 * mAppCacheFactor / 该值
    private final int           APPCACHE_PROPORTION      = 512;

    // 存放到App私有目录缓存最小容量，字节 5M
    private final int           MIN_APPCACHE_CAPACITY    = 5 * 1024 * 1024;

    // 存放到sd卡中最小容量,字节 20M
    private final int           MIN_SDCARD_CAPACITY      = 20 * 1024 * 1024;

    // 缓存文件名字
    private final String        CACHE_FILE               = "chocolate.cache";

    /**
     * Byte-array store. read, has and remove check it first, and it is the only target of the two
     * write methods.
     */
    private CacheStore          mCache;

    /**
     * Subdirectory appended to the chosen storage root; init uses DEFAULT_DIR when this is null.
     */
    private String              mCacheDir                = null;

    /**
     * Multiplier in the external-storage capacity formula; zero makes init skip external storage
     * entirely.
     */
    private float               mSdcardFactor            = 1;

    /**
     * Multiplier for the private cache directory; when this is zero and the external branch is
     * also ruled out, init opens nothing and returns false.
     */
    private float               mAppCacheFactor          = 1;

    /**
     * First line of a large entry's metadata value; readFromHuge reports integrity only when that
     * line equals this string.
     */
    private static final String TRUE                     = "t";

    private static final String FALSE                    = "f";

    /**
     * Stream store with two values per entry; clear, and an IllegalStateException in readFromHuge,
     * replace it with a freshly opened instance over the same directory.
     */
    private DiskLruCache        mHugeCache;
    
    /**
     * Keeps two threads from reading, writing or removing the same large entry at once; the small
     * store is not guarded by it.
     */
    private KeyLock<String>     mKeyLock                 = new KeyLock<String>();

    protected CacheImpl(Context context){
        // Keeping the application context avoids holding on to a shorter-lived context such as an
        // Activity.
        mAppContext = context.getApplicationContext();
    }

    @Override
    public void setCacheDir(String cacheDir) {
        // Read only by init, so changes made after both stores are open have no effect.
        mCacheDir = cacheDir;
    }

    @Override
    public void setSdcardFactor(float factor) {
        mSdcardFactor = factor;
    }

    @Override
    public void setAppCacheFactor(float factor) {
        mAppCacheFactor = factor;
    }

    @Override
    public CacheEntity read(String key) {
        if (TextUtils.isEmpty(key)) {
            DoraemonLog.e(TAG, "read key is null");
            return null;
        }
        CacheEntity entity = null;
        // A missing store triggers init, which opens only the missing one; if init fails the
        // method returns null.
        if (mCache != null && mHugeCache != null || init()) {
            // A key present in the small store is never looked up in the large store.
            CacheStore.Record record = mCache.get(key);
            if (record != null) {
                entity = new CacheEntityImpl(record.value, record.description);
            } else {
                try {
                    // Taking the key lock keeps a concurrent wirteHuge on the same key from
                    // committing midway through this read.
                    mKeyLock.lock(key);
                    entity = readFromHuge(key);
                } finally {
                    mKeyLock.unlock(key);
                }
            }
        }
        return entity;
    }

    private CacheEntity readFromHuge(String key) {
        InputStream desInputStream = null;
        CacheEntity entity = null;
        try {
            // A null snapshot means no committed entry, so entity stays null.
            DiskLruCache.Snapshot snapshot = mHugeCache.get(key);
            if (snapshot != null) {
                // The wrapper lets callers mark and reset the data stream; the returned entity
                // owns this stream and the caller must close it.
                InputStream dataInputStream = new BufferedInputStream(snapshot.getInputStream(0)) {
                    @Override
                    public synchronized void mark(int readlimit) {
                        // On API 18 and later the mark limit is capped at the current buffer size,
                        // so a large readlimit cannot make the buffer grow; on older versions the
                        // buffer length is used whatever is asked.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            if (readlimit > buf.length) {
                                super.mark(buf.length);
                            } else {
                                super.mark(readlimit);
                            }
                        } else {
                            super.mark(buf.length);
                        }
                    }

                    @Override
                    public synchronized void reset() throws IOException {
                        // With no mark set, BufferedInputStream would throw; instead the buffer
                        // indexes are cleared and value 0 is reopened from a fresh snapshot, so
                        // reading restarts at the first byte.
                        if (markpos == -1) {
                            // 没有mark时重新打开数据流，从头开始读
                            pos = 0;
                            count = 0;
                            marklimit = 0;
                            markpos = 0;
                            in.close();
                            in = mHugeCache.get(key).getInputStream(0);
                        } else {
                            super.reset();
                        }
                    }
                };
                // Value 1 holds the metadata written by wirteHuge; when it is empty there is no
                // flag, so the entry counts as incomplete.
                long desLength = snapshot.getLength(1);
                if (desLength <= 0) {
                    entity = new CacheEntityImpl(dataInputStream, null, snapshot.getLength(0), false);
                } else {
                    desInputStream = snapshot.getInputStream(1);
                    if (desInputStream != null) {
                        BufferedReader des = new BufferedReader(new InputStreamReader(desInputStream));
                        // The first line is the integrity flag.
                        String isIntegrity = des.readLine();
                        if (isIntegrity != null) {
                            // Whatever follows the flag and its newline is the description.
                            // Example: metadata "t\nabc" is 5 bytes, 5 - 1 - 1 = 3 > 0, so "abc"
                            // is read; metadata "t\n" gives 0 and no description.
                            if ((desLength - isIntegrity.getBytes().length - 1) > 0) {
                                // readLine decodes with the platform charset and stops at the
                                // first line break, so the result is the description's first line,
                                // re-encoded.
                                byte[] desData = des.readLine().getBytes();
                                entity = new CacheEntityImpl(dataInputStream, desData, snapshot.getLength(0),
                                        TRUE.equals(isIntegrity));
                            } else {
                                entity = new CacheEntityImpl(dataInputStream, null, snapshot.getLength(0),
                                        TRUE.equals(isIntegrity));
                            }
                        } else {
                            // Metadata that has no lines at all is treated as incomplete.
                            entity = new CacheEntityImpl(dataInputStream, null, snapshot.getLength(0), false);
                        }
                    } else {
                        entity = new CacheEntityImpl(dataInputStream, null, snapshot.getLength(0), false);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            try {
                mHugeCache.delete();
                mHugeCache = DiskLruCache.open(mHugeCache.getDirectory(), mHugeCache.appVersion, mHugeCache.valueCount,
                        mHugeCache.getMaxSize());
            } catch (IOException ee) {
                ee.printStackTrace();
            }
        } finally {
            // Only the metadata stream is closed here; the data stream belongs to the returned
            // entity.
            if (desInputStream != null) {
                try {
                    desInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return entity;
    }

    @Override
    public boolean write(String key, byte[] bytes, byte[] description) {
        if (TextUtils.isEmpty(key)) {
            DoraemonLog.e(TAG, "wirte key is null");
            return false;
        }
        boolean success = false;
        // Only the small store must exist, so this write can succeed even when the large store
        // failed to open.
        if (mCache != null || init()) {
            success = mCache.put(key, bytes, description);
        }
        return success;
    }

    @Override
    public boolean write(String key, byte[] bytes, int len, byte[] description) {
        if (TextUtils.isEmpty(key)) {
            DoraemonLog.e(TAG, "wirte key is null");
            return false;
        }
        boolean success = false;
        if (mCache != null || init()) {
            // len bounds how many bytes of the array are stored.
            success = mCache.put(key, bytes, len, description);
        }

        return success;
    }

    @Override
    public boolean wirteHuge(String key, InputStream inputStream, byte[] description) {
        if (TextUtils.isEmpty(key)) {
            DoraemonLog.e(TAG, "wirteHuge key is null");
            return false;
        }
        // A plain write replaces value 0 instead of appending to it.
        return wirteHuge(key, inputStream, description, false);
    }
    
    private boolean wirteHuge(String key, InputStream inputStream, byte[] description, boolean append) {
        boolean ret = false;
        if (mHugeCache != null || init()) {
            OutputStream outputStream = null;
            DiskLruCache.Editor editor = null;
            // A 5 KiB pooled buffer, which goes back to the pool in the finally block whether or
            // not the copy succeeds.
            byte[] buffer = ByteArrayPool.getBuf(5 * 1024);
            int len = 0;
            try {
                // The lock is held across edit, copy and commit, and is released in the finally
                // block.
                mKeyLock.lock(key);
                editor = mHugeCache.edit(key);
                outputStream = editor.newOutputStream(0, append);
                len = inputStream.read(buffer);
                // Both -1 and -255 stop the copy, but only -1 later counts as a complete stream.
                while (len != -1 && len != -255) {
                    outputStream.write(buffer, 0, len);
                    len = inputStream.read(buffer);
                }

                // 只有读到流末尾才算写入完整
                ret = len == -1;
            } catch (IOException e) {
                // If a read or write throws, len keeps its last byte count, so the metadata below
                // records FALSE.
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.flush();
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                ByteArrayPool.returnBuf(buffer);
                // Metadata is written and the entry committed even after a failed copy. The
                // partial entry is stored flagged FALSE: has reports it absent, but read still
                // returns it with isIntegrity false.
                if (editor != null) {
                    OutputStream destOutputStream = null;
                    try {
                        // Value 1 is rewritten from scratch, even when appending, so the latest
                        // call's flag and description replace earlier ones.
                        destOutputStream = editor.newOutputStream(1, false);

                        // 第一行记录数据是否完整，第二行为描述信息
                        if (len == -1) {
                            destOutputStream.write(TRUE.getBytes());
                        } else {
                            destOutputStream.write(FALSE.getBytes());
                        }
                        destOutputStream.write('\n');
                        // A null or empty description leaves only the flag and newline, which
                        // readFromHuge reads as no description.
                        if (description != null && description.length > 0) {
                            destOutputStream.write(description, 0, description.length);
                        }

                        // Committing publishes the data and metadata values together.
                        editor.commit();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (destOutputStream != null) {
                            try {
                                destOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The lock is released only after commit, so a reader never meets this entry
                // mid-edit.
                mKeyLock.unlock(key);
            }
        }
        return ret;
    }

    @Override
    public boolean appendHuge(String key, InputStream inputStream, byte[] description) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        // Appending puts the new bytes after the existing value 0. The flag then reflects only
        // this call's stream, and unlike the other methods an empty key is rejected without a log
        // entry.
        return wirteHuge(key, inputStream, description, true);
    }

    @Override
    public boolean remove(String key) {
        if (TextUtils.isEmpty(key)) {
            DoraemonLog.e(TAG, "remove key is null");
            return false;
        }
        boolean success = false;
        if (mCache != null && mHugeCache != null || init()) {
            // The small store is cleared without the key lock; only the large-store removal below
            // is locked.
            success = mCache.remove(key);
            try {
                mKeyLock.lock(key);
                // Both stores are tried. The result is true when either removed it.
                if (mHugeCache.remove(key) || success) {
                    success = true;
                } else {
                    success = false;
                }
            } catch (IOException e) {
                // If the large-store removal throws, success keeps the small store's result.
                e.printStackTrace();
            } finally {
                mKeyLock.unlock(key);
            }

        }
        return success;
    }

    @Override
    public long getCacheSize() {
        long totalReserveCache = 0;
        if (mCache != null && mHugeCache != null || init()) {
            // The total is the sum of what each store reports as its current size.
            totalReserveCache = mCache.size();
            totalReserveCache += mHugeCache.size();
        }
        return totalReserveCache;
    }

    /*
     * 删除缓存文件 (non-Javadoc)
     * @see com.alibaba.doraemon.cache.Cache#clear()
     */
    @Override
    public boolean clear() {
        boolean isSuccess = false;
        if (mCache != null && mHugeCache != null || init()) {
            try {
                // The large store is deleted and reopened with the same parameters so it stays
                // usable; a failure here is only printed.
                mHugeCache.delete();
                mHugeCache = DiskLruCache.open(mHugeCache.getDirectory(), mHugeCache.appVersion, mHugeCache.valueCount,
                        mHugeCache.getMaxSize());
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            // The return value reflects only the small store's clear.
            isSuccess = mCache.clear();
        }
        return isSuccess;
    }

    @Override
    public void close() {
        // The fields are not reset to null, so later calls see both stores as present and do not
        // run init again.
        if (mCache != null) {
            mCache.close();
        }
        try {
            if (mHugeCache != null) {
                mHugeCache.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean has(String key) {
        if (TextUtils.isEmpty(key)) {
            DoraemonLog.e(TAG, "has key is null");
            return false;
        }
        boolean has = false;
        if (mCache != null && mHugeCache != null || init()) {
            // A small-store hit is enough. Otherwise a large entry counts only when its flag is
            // TRUE, so interrupted writes read as absent.
            if (mCache.contains(key, 0)) {
                has = true;
            } else {
                CacheEntity entity = readFromHuge(key);
                if (entity != null && entity.isIntegrity()) {
                    has = true;
                }
                if (entity != null) {
                    try {
                        // The data stream was opened only to check the flag, so it is closed at
                        // once.
                        entity.getCacheData().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return has;
    }

    /**
     * 初始化
     * 
     * @return 初始化是否成功
     */
    private synchronized boolean init() {
        // The method runs under the object lock, and each store is opened only while its field is
        // null, so concurrent first calls do not open a store twice.
        String dir = null;
        if (mCacheDir != null) {
            dir = mCacheDir;
        } else {
            dir = DEFAULT_DIR;
        }
        String sdcardStatus = null;
        try {
            sdcardStatus = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The external branch needs mounted storage and a non-zero sdcard factor; otherwise the
        // app's private cache directory is used.
        if (sdcardStatus != null && sdcardStatus.equals(Environment.MEDIA_MOUNTED) && mSdcardFactor != 0) {
            String path = null;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                // The app's external cache directory is preferred; the root of external storage is
                // used when it is unavailable.
                if (mAppContext.getExternalCacheDir() != null) {
                    path = mAppContext.getExternalCacheDir().getAbsolutePath();
                }
                if (TextUtils.isEmpty(path)) {
                    path = Environment.getExternalStorageDirectory().getAbsolutePath();
                }
            } else if (Environment.getExternalStorageDirectory() != null) {
                path = Environment.getExternalStorageDirectory().getAbsolutePath();
            }

            long totalCache = 0;
            try {
                StatFs sfs = new StatFs(path);
                // API 18 and later have long getters. On older versions the block size is widened
                // to long before multiplying, so the product cannot overflow int.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    totalCache = sfs.getBlockSizeLong() * sfs.getBlockCountLong();// 存储器总容量
                } else {
                    totalCache = ((long) sfs.getBlockSize()) * sfs.getBlockCount();// 存储器总容量
                }

                // Example: a 32 GiB volume is 34,359,738,368 bytes; with factor 1, dividing by 204
                // gives 168,430,090 bytes, about 160 MiB.
                totalCache = (long) (totalCache * mSdcardFactor / SDCARD_PROPORTION);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // If StatFs throws, totalCache is still 0 and is raised to the 20 MiB floor here.
            if (totalCache < MIN_SDCARD_CAPACITY) {
                totalCache = MIN_SDCARD_CAPACITY;
            }
            File cacheIndexFile = new File(path, dir);
            // The small-store file goes in a per-process subdirectory under the index directory.
            String cacheFilePath = processIndependent(mAppContext, cacheIndexFile.getAbsolutePath(), CACHE_FILE);
            // CacheStore takes an int capacity, so a share above Integer.MAX_VALUE is clamped to
            // it.
            int totalCacheInt = (int) Math.min(totalCache, Integer.MAX_VALUE);
            try {
                if (mCache == null) {
                    mCache = CacheStore.open(cacheFilePath, totalCacheInt, false);
                }
                // Two values per entry: 0 is the data, 1 is the flag and description. Capacity is
                // five times the computed capacity.
                if (mHugeCache == null) {
                    // Example: 168,430,090 bytes × 5 gives the large store 842,150,450 bytes; its
                    // directory is cacheIndexFile itself, not the per-process subdirectory.
                    mHugeCache = DiskLruCache.open(cacheIndexFile, 1, 2, 5 * totalCache);
                }
            } catch (VerifyError error) {
                // A VerifyError or IOException leaves that field null, so init returns false.
                error.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (mAppCacheFactor != 0 && mAppContext.getCacheDir() != null) {
            String path = mAppContext.getCacheDir().getAbsolutePath();
            StatFs sfs = new StatFs(path);
            long totalCache = 0;
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    totalCache = sfs.getBlockSizeLong() * sfs.getBlockCountLong();// 存储器总容量
                } else {
                    totalCache = ((long) sfs.getBlockSize()) * sfs.getBlockCount();// 存储器总容量
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Example: an 8 GiB private volume is 8,589,934,592 bytes; dividing by 512 gives
            // 16,777,216 bytes, or 16 MiB. A StatFs failure leaves 0, which is raised to 5 MiB.
            totalCache = (long) (totalCache * mAppCacheFactor / APPCACHE_PROPORTION);
            if (totalCache < MIN_APPCACHE_CAPACITY) {
                totalCache = MIN_APPCACHE_CAPACITY;
            }
            File cacheIndexFile = new File(path, dir);
            String cacheFilePath = processIndependent(mAppContext, cacheIndexFile.getAbsolutePath(), CACHE_FILE);
            // Plain cast here, without the Integer.MAX_VALUE clamp used in the external branch.
            int totalCacheInt = (int) totalCache;
            try {
                if (mCache == null) {
                    mCache = CacheStore.open(cacheFilePath, totalCacheInt, false);
                }
                if (mHugeCache == null) {
                    mHugeCache = DiskLruCache.open(cacheIndexFile, 1, 2, 5 * totalCache);
                }
            } catch (VerifyError error) {
                error.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Success needs both stores, even though the write methods themselves need only the small
        // one.
        return mCache != null && mHugeCache != null;
    }

    /**
     * 按进程名区分缓存文件路径，找不到当前进程时直接放在父目录下
     */
    private String processIndependent(Context context, String cachePathFather, String cacheName) {
        // The app's own pid is matched against the running processes to find this process's name,
        // which gives each process its own small-store file.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                File processPath = new File(cachePathFather, appProcess.processName);
                File cacheFile = new File(processPath, cacheName);

                return cacheFile.getAbsolutePath();
            }
        }

        // When the pid is not listed, the file sits directly in the parent directory, shared by
        // any other process that also falls back here.
        File cacheFile = new File(cachePathFather, cacheName);
        return cacheFile.getAbsolutePath();
    }
}
