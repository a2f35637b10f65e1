package unnamed;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 缓存大小回收策略类
 */
public class CacheTrimmer implements Runnable {

	/**
	 * Each call starts a new thread and returns immediately.
	 */
	public static void startTrimming(File cacheDir, int limitedSize, int minAvailableSize) {
		CacheTrimmer cacheTrimmer = new CacheTrimmer(cacheDir, limitedSize, minAvailableSize);
		new Thread(cacheTrimmer).start();
	}

	/**
	 * Holds the sum of the scanned file lengths in bytes and is reduced as files are deleted.
	 */
	private final AtomicInteger currentSize;
	private final File cacheDir;
	private final int limitedSize;

	private final int minAvailableSize;
	private final Map<File, Long> fileUsageTimes = Collections.synchronizedMap(
			new HashMap<File, Long>());

	public CacheTrimmer(File cacheDir, int limitedSize, int minAvailableSize) {
		this.cacheDir = cacheDir;
		this.limitedSize = limitedSize;
		this.minAvailableSize = minAvailableSize;
		this.currentSize = new AtomicInteger();
	}

	/**
	 * Deletes the oldest files one at a time until hasSpaceAvailable is true or no tracked files
	 * remain.
	 */
	@Override
	public void run() {
		scanCacheFiles();

		if (!hasSpaceAvailable()) {
			while (!hasSpaceAvailable()) {
				// nothing left to delete
				if (fileUsageTimes.isEmpty()) {
					break;
				}
				int l = (int) deleteOldestFile();
				currentSize.addAndGet(-l);
			}
		}
	}

	/**
	 * Two conditions must both hold. The room left under limitedSize must strictly exceed
	 * minAvailableSize, and so must the device's free space. Example: limit 100, current 95, min
	 * 10 leaves room of 5, so trimming continues.
	 */
	private boolean hasSpaceAvailable() {
		long availableCache = CacheCleaner.getAvailableSpace();
		int curCacheSize = currentSize.get();
		return (limitedSize - curCacheSize) > minAvailableSize &&
				availableCache > minAvailableSize;
	}

	/**
	 * 扫描磁盘上所有的文件
	 */
	private void scanCacheFiles() {
		// Only direct entries of cacheDir are counted, and lastModified stands in as the last-use
		// time. If listFiles returns null, the size stays unchanged.
		int size = 0;
		File[] cachedFiles = cacheDir.listFiles();
		if (cachedFiles != null) {
			for (File cachedFile : cachedFiles) {
				size += cachedFile.length();
				fileUsageTimes.put(cachedFile, cachedFile.lastModified());
			}
			currentSize.set(size);
		}
	}

	/**
	 * 删除最近最少使用的文件
	 * @return 删除掉的文件大小
	 */
	private long deleteOldestFile() {
		if (fileUsageTimes.isEmpty()) {
			return 0;
		}
		Long oldestUsage = null;
		File mostLongUsedFile = null;
		Set<Map.Entry<File, Long>> entries = fileUsageTimes.entrySet();
		// Iterating the entry set of a synchronizedMap requires holding the map's lock.
		synchronized (fileUsageTimes) {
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
		// The length is read before delete because a deleted file reports 0. The entry is dropped
		// from the map only if the delete succeeds.
		long l = mostLongUsedFile.length();
		if (mostLongUsedFile.delete()) {
			fileUsageTimes.remove(mostLongUsedFile);
		}
		return l;
	}
}
