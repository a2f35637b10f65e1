/*
 * Keeps the sum of sizeOf over stored files under a limit by deleting the least recently used
 * files. The constructor starts a background thread that seeds the running total and a
 * file-to-last-use map from the directory's files and their modification times. getFile and put
 * refresh a file's time both in the map and on disk. put evicts the oldest entry repeatedly until
 * the new file fits or the map is empty. Subclasses define what one file costs, such as its byte
 * length or 1 per file.
 */
package unnamed;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Abstract file cache which provides possibility to limit cache by size or files count.
 * When the limit is reached, the least recently used files are removed.
 */
public abstract class LimitedFileCache extends BaseFileCache {

    /**
     * Limit in the units returned by sizeOf.
     */
    private final int sizeLimit;

    /**
     * Atomic so that the seeding thread and caller threads can update the total without a lock.
     */
    private final AtomicInteger cacheSize;

    /**
     * Single calls are synchronized by the wrapper, but iterating its entry set still needs the
     * explicit lock taken in removeOldest.
     */
    private final Map<File, Long> lastUsageTimes = Collections.synchronizedMap(new HashMap<File, Long>());

    public LimitedFileCache(File cacheDir, FileNameGenerator fileNameGenerator, int sizeLimit) {
        super(cacheDir, fileNameGenerator);
        this.sizeLimit = sizeLimit;
        cacheSize = new AtomicInteger();
        initCacheSize();
    }

    private void initCacheSize() {

        // The scan runs off the constructor's thread, so just after construction the total can
        // still be zero and older files may not yet be eviction candidates.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int size = 0;
                try {
                    File[] cachedFiles = cacheDir.listFiles();
                    if (cachedFiles != null) {
                        for (File cachedFile : cachedFiles) {
                            size += sizeOf(cachedFile);
                            lastUsageTimes.put(cachedFile, cachedFile.lastModified());
                        }
                        cacheSize.set(size);
                    }
                }catch (OutOfMemoryError e){

                }
            }
        }).start();

    }

    @Override
    public void put(String key, File file) {
        int valueSize = sizeOf(file);
        int curCacheSize = cacheSize.get();
        // Example with a count limit of 3 and 3 files stored. Putting a fourth gives 3 + 1 > 3, so
        // one file is evicted and the total drops to 2. Then 2 + 1 fits, and adding the new file
        // brings the total back to 3.
        while (curCacheSize + valueSize > sizeLimit) {
            int freedSize = removeOldest();
            // -1 means the map is empty. A return of 0, meaning the chosen file was already gone,
            // keeps the loop going with the next oldest entry.
            if (freedSize == -1) {
                break;
            } else {
                curCacheSize = cacheSize.addAndGet(-freedSize);
            }
        }
        // The size is added even when eviction stopped on an empty map, so a single file larger
        // than the limit is still stored and counted.
        cacheSize.addAndGet(valueSize);

        Long currentTime = System.currentTimeMillis();
        // The time is also written to the file itself, so a later scan of the directory sees the
        // same usage order.
        file.setLastModified(currentTime);
        lastUsageTimes.put(file, currentTime);
    }

    @Override
    public File getFile(String key) {
        File file = super.getFile(key);
        Long currentTime = System.currentTimeMillis();
        // The time is refreshed even if the file does not exist yet, since FileLoader calls
        // getFile before downloading.
        if (file != null) {
            file.setLastModified(currentTime);
            lastUsageTimes.put(file, currentTime);
        }

        return file;
    }

    /**
     * Finds the entry with the smallest time by a linear scan and deletes that file. It returns
     * the file's sizeOf, 0 when the file no longer exists (its stale entry is dropped), or -1 when
     * there is nothing to evict.
     */
    private int removeOldest() {
        if (lastUsageTimes.isEmpty()) {
            return -1;
        }
        File mostLongUsedFile = null;
        Long oldestUsage = null;
        // The view is taken outside the lock, but iterating it happens inside, on the map itself,
        // as synchronizedMap requires.
        Set<Map.Entry<File, Long>> entries = lastUsageTimes.entrySet();
        synchronized (lastUsageTimes) {
            for (Map.Entry<File, Long> entry : entries) {
                if (mostLongUsedFile == null) {
                    mostLongUsedFile = entry.getKey();
                    oldestUsage = entry.getValue();
                } else {
                    Long lastValueUsage = entry.getValue();
                    if (lastValueUsage < oldestUsage) {
                        oldestUsage = lastValueUsage;
                        mostLongUsedFile = entry.getKey();
                    }
                }
            }
        }

        int fileSize = 0;
        if (mostLongUsedFile != null) {
            if (mostLongUsedFile.exists()) {
                fileSize = sizeOf(mostLongUsedFile);
                if (mostLongUsedFile.delete()) {
                    lastUsageTimes.remove(mostLongUsedFile);
                }
            } else {
                lastUsageTimes.remove(mostLongUsedFile);
            }
        }

        return fileSize;
    }

    /**
     * Returns size of file counted against the limit.
     */
    protected abstract int sizeOf(File file);
}
