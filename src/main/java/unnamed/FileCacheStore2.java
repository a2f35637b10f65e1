/*
 * Implements the key-value cache store on top of one BlockFileCache file, opened lazily the first
 * time load, save or remove runs. initCache uses the external cache directory when external
 * storage is mounted, otherwise the app's internal cache directory. It sizes the cache as a
 * fraction of that volume and places the file under the configured subdirectory plus a per-process
 * folder. setDirectory must therefore be called before the first access, since a later call does
 * not move a cache that is already open. Once diskCache exists, each operation forwards to it; if
 * opening fails, the operation reports failure.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class FileCacheStore2 implements CacheStore {

	private final String TAG = "Cache";
	/**
	 * Null until initCache succeeds; every public operation checks it and retries initialization
	 * while it is still null.
	 */
	private BlockFileCache diskCache;
	private String dirName = null;
	/**
	 * Both scales stay 1.0 in this class; a value of 0 would switch off the matching branch in
	 * initCache.
	 */
	private float sdcardScale    = 1.0f;
	private float appDirScale    = 1.0f;

	/**
	 * Integer division: 1024 / 5 is 204, so the external cache gets about 1/204 of the volume,
	 * while APP_DIVISOR is 512.
	 */
	private final int SDCARD_DIVISOR = 1024 / 5;
	private final int APP_DIVISOR    = 1024/ 2;
	/**
	 * Floors for the computed size: 5 MiB (5,242,880 bytes) internally and 20 MiB (20,971,520
	 * bytes) on external storage.
	 */
	private final int MIN_APP_SIZE         = 5*1024*1024;	
	private final int MIN_SDCARD_SIZE     = 20*1024*1024;
	private final String CACHE_FILE_NAME = "chocolate.cache";
	private Context context = null;


	public FileCacheStore2(Context context) {
		this.context= context.getApplicationContext();
	}

	@Override
	public void setDirectory(String path)
	{
		dirName = path;
	}

	// 加载缓存
	@Override
	public CacheEntry load(String key) {
		CacheEntry entry = null;
		// The null check short-circuits, so initCache runs only while no cache is open; if it
		// fails, load returns null.
		if(diskCache != null || initCache()) {
			BlockFileCache.CacheValue value = diskCache.get(key);
			if(value != null) {
				entry = new CacheEntryImpl(value.value, value.description);
			}
		}
		return entry;
	}

	// 保存缓存
	@Override
	public boolean save(String key, byte[] value, byte[] description) {
		boolean b = false;

		if(diskCache != null || initCache()) {
			b = diskCache.put(key, value, description);
		}

		return b;
	}

	// 删除
	@Override
	public boolean remove(String key) {
		// Returns false when the cache cannot be opened, without attempting the removal.
		return (diskCache != null || initCache()) &&diskCache.remove(key);
	}

	
	/**
	 * Synchronized so that concurrent first calls on this instance are serialized; returns whether
	 * diskCache is now available. A null directory name becomes "", which puts the per-process
	 * folder directly under the root.
	 */
	private synchronized boolean initCache() {

		// 配置目录
		// # 获取缓存目录信息
		String tempDir = dirName;    
		if (tempDir == null) tempDir = "";

		// # 将上面获得的配置信息变换成一个File对象
		File dir = null;

		// 获取 sd卡的文件路径
		String storageState = Environment.getExternalStorageState();
		String root = null;

		// # 判断sdcard 是否存在
		if (storageState != null && storageState.equals(Environment.MEDIA_MOUNTED) && sdcardScale != 0f) { 
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				root = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
			} else {
				File tempDir2 = context.getExternalCacheDir();
				// With external storage mounted but no external cache directory, initialization
				// returns false here instead of trying the internal cache branch.
				if (tempDir2 == null)
					return false;
				root = tempDir2.getAbsolutePath();

				if(TextUtils.isEmpty(root))
				{
					root = Environment.getExternalStorageDirectory().getAbsolutePath();
				}
			}

			StatFs fs = new StatFs(root);

			long maxSpace = 0;
			// Volume size in bytes is block size times block count; the long getters exist from
			// API 18, and the older int values are widened to long before multiplying.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
			{
				maxSpace = fs.getBlockSizeLong() *fs.getBlockCountLong();
			}else{
				maxSpace = (long) fs.getBlockSize() *fs.getBlockCount();
			}
			// Example: a 32 GiB volume gives 34,359,738,368 × 1.0 / 204 ≈ 168,430,090 bytes (about
			// 160 MiB), which lies between the 20 MiB floor and the 1 GiB cap applied next.
			maxSpace = (long)((float)maxSpace *sdcardScale / SDCARD_DIVISOR);
			if(maxSpace < MIN_SDCARD_SIZE) {
				maxSpace = MIN_SDCARD_SIZE;
			}
			// Caps the size at 1,073,741,824 bytes, which keeps the int cast at open within range.
			maxSpace = Math.min(maxSpace, 1024 * 1024 * 1024);
			Log.i(TAG, "sdcard dir; size：" + maxSpace);
			dir = new File(root, tempDir);

			// create
			String dirPath = dir.getAbsolutePath();
			String cachePath = resolveCachePath(context, dirPath, CACHE_FILE_NAME);
			diskCache = BlockFileCache.open(cachePath, (int) maxSpace);
		}else if (appDirScale != 0f && context.getCacheDir() != null) {

			root = context.getCacheDir().getAbsolutePath();

			StatFs fs = new StatFs(root);
			long maxSpace = 0;
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
			{
				maxSpace = fs.getBlockSizeLong() *fs.getBlockCountLong();
			}else{
				maxSpace = (long) fs.getBlockSize() *fs.getBlockCount();
			}
			// Example: an 8 GiB volume gives 8,589,934,592 / 512 = 16,777,216 bytes (16 MiB); a 1
			// GiB volume gives 2 MiB, which is raised to the 5 MiB floor.
			maxSpace = (long)((float)maxSpace *appDirScale / APP_DIVISOR);
			if(maxSpace < MIN_APP_SIZE) {
				maxSpace = MIN_APP_SIZE;
			}
			Log.i(TAG, "app cache dir; size：" + maxSpace);

			dir = new File(root, tempDir);

			// create
			String dirPath = dir.getAbsolutePath();
			String cachePath = resolveCachePath(context, dirPath, CACHE_FILE_NAME);
			diskCache = BlockFileCache.open(cachePath, (int) maxSpace);
		} 
		return (diskCache != null);
	}


	private String resolveCachePath(Context context, String fileDir, String cacheFileName) {
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return new File(new File(fileDir, appProcess.processName), cacheFileName).getAbsolutePath();
			}
		}
		return new File(fileDir, cacheFileName).getAbsolutePath();
	}
}
