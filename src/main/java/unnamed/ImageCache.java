package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.util.LruCache;

import java.io.File;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 图片的两级缓存：内存中的 LruCache（以 KB 计）和磁盘上的 {@link DiskImageCache}（键为 url 的 {@link #hashKey}）。
 * 内存中被挤出的可变位图留作软引用，供解码时通过 inBitmap 复用。
 */
public class ImageCache {

    private static final String TAG = "ImageCache";

    private final ImageCacheParams cacheParams;
    private LruCache<String, Bitmap> memoryCache;
    private BitmapCache diskCache;
    private final Set<SoftReference<Bitmap>> reusableBitmaps =
            Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());

    public ImageCache(ImageCacheParams cacheParams) {
        this.cacheParams = cacheParams;
    }

    /**
     * 建立内存缓存并打开磁盘缓存（按参数开关）。
     */
    public void initialize() {
        if (cacheParams.memoryCacheEnabled && memoryCache == null) {
            memoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
                @Override
                protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                    if (oldValue != null && oldValue.isMutable() && !oldValue.isRecycled()) {
                        reusableBitmaps.add(new SoftReference<Bitmap>(oldValue));
                    }
                }

                @Override
                protected int sizeOf(String key, Bitmap value) {
                    int kb = value.getByteCount() / 1024;
                    return kb == 0 ? 1 : kb;
                }
            };
        }
        if (cacheParams.diskCacheEnabled && diskCache == null) {
            diskCache = DiskImageCache.getInstance(cacheParams);
        }
    }

    /**
     * 内存缓存中的位图，没有或已回收时为 null。
     */
    public Bitmap get(String key) {
        if (memoryCache == null || key == null) {
            return null;
        }
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap != null && bitmap.isRecycled()) {
            memoryCache.remove(key);
            return null;
        }
        return bitmap;
    }

    /**
     * 放入内存缓存。
     */
    public void put(String key, Bitmap bitmap) {
        if (memoryCache == null || key == null || bitmap == null) {
            return;
        }
        memoryCache.put(key, bitmap);
    }

    /**
     * 放入内存缓存，并按参数的格式与质量压缩写入磁盘缓存。
     */
    public boolean putDrawable(String url, BitmapDrawable drawable) {
        if (url == null || drawable == null || drawable.getBitmap() == null) {
            return false;
        }
        put(url, drawable.getBitmap());
        return diskCache != null && diskCache.putDrawable(url, drawable, cacheParams);
    }

    /**
     * 原始字节写入磁盘缓存。
     */
    public boolean putBytes(String url, byte[] bytes) {
        return diskCache != null && bytes != null && diskCache.putBytes(url, bytes, cacheParams);
    }

    public boolean contains(String key) {
        if (get(key) != null) {
            return true;
        }
        return diskCache != null && getBytes(key) != null;
    }

    /**
     * 从磁盘缓存解码，按目标宽高缩放（-1 表示不限）。
     */
    public Bitmap getFromDisk(String url, BitmapFactory.Options options, SpdyHttpClient client,
                              int targetWidth, int targetHeight) {
        if (diskCache == null || url == null) {
            return null;
        }
        return diskCache.decodeBitmap(url, this, options, client, targetWidth, targetHeight);
    }

    public byte[] getBytes(String url) {
        if (diskCache == null || url == null) {
            return null;
        }
        return diskCache.getBytes(url);
    }

    /**
     * 清空内存缓存（磁盘缓存保留）。
     */
    public void clear() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
    }

    /**
     * 找一个能作为 options.inBitmap 的、被挤出内存缓存的可变位图；找到后从复用集合中取走。
     */
    public Bitmap getReusableBitmap(BitmapFactory.Options options) {
        synchronized (reusableBitmaps) {
            Iterator<SoftReference<Bitmap>> iterator = reusableBitmaps.iterator();
            while (iterator.hasNext()) {
                Bitmap item = iterator.next().get();
                if (item != null && item.isMutable() && !item.isRecycled()) {
                    if (canUseForInBitmap(item, options)) {
                        iterator.remove();
                        return item;
                    }
                } else {
                    iterator.remove();
                }
            }
        }
        return null;
    }

    private static boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options targetOptions) {
        int sampleSize = targetOptions.inSampleSize > 0 ? targetOptions.inSampleSize : 1;
        int width = targetOptions.outWidth / sampleSize;
        int height = targetOptions.outHeight / sampleSize;
        Bitmap.Config config = candidate.getConfig();
        int bytesPerPixel = config == Bitmap.Config.ARGB_8888 ? 4
                : config == Bitmap.Config.ALPHA_8 ? 1 : 2;
        return width * height * bytesPerPixel <= candidate.getAllocationByteCount();
    }

    /**
     * url 的 MD5（十六进制），用作磁盘缓存的键。
     */
    public static String hashKey(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(key.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        }
    }

    /**
     * 路径所在分区的可用字节数。
     */
    public static long getUsableSpace(File path) {
        StatFs stats = new StatFs(path.getPath());
        return stats.getAvailableBytes();
    }

    /**
     * 缓存参数：内存大小以 KB 计，磁盘大小以字节计。
     */
    public static class ImageCacheParams {
        private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 5; // 5MB
        private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB

        public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;
        public int diskCacheSize = DEFAULT_DISK_CACHE_SIZE;
        public File diskCacheDir;
        public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        public int compressQuality = 70;
        public boolean memoryCacheEnabled = true;
        public boolean diskCacheEnabled = true;

        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
            diskCacheDir = getDiskCacheDir(context, diskCacheDirectoryName);
        }

        /**
         * 按应用可用内存的比例设置内存缓存大小。
         */
        public void setMemoryCachePercent(float percent) {
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }

        private static File getDiskCacheDir(Context context, String uniqueName) {
            File base = null;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                base = context.getExternalCacheDir();
            }
            if (base == null) {
                base = context.getCacheDir();
            }
            return new File(base, uniqueName);
        }
    }
}
