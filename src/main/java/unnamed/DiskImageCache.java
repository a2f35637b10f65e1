/*
 * Stores image data in a block file cache, keyed by ImageCache.hashKey of the URL. The cache is a
 * static field set by both the constructor and openDiskCache, so every instance uses whichever
 * cache was assigned last; getInstance opens it once and wraps it. Reads decode stored bytes into
 * a bitmap, rotating jpg images by their EXIF angle. Writes store either a drawable's compressed
 * bitmap or raw bytes, and remove the key when a put fails. Without an open cache each method
 * returns null or false or does nothing.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.alibaba.android.babylon.tools.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class DiskImageCache implements BitmapCache {

    private static final String TAG = DiskImageCache.class.getSimpleName();

    private static DiskImageCache instance;

    private static BlockFileCache diskCache;

    public DiskImageCache(BlockFileCache bfc) {
        diskCache = bfc;
    }


    @Override
    public Bitmap decodeBitmap(String url, ImageCache imageCache, BitmapFactory.Options opt, SpdyHttpClient asyncClient, int width, int height) {
        Bitmap bitmap = null;
        if (diskCache == null) {
            return bitmap;
        }

        BlockFileCache.CacheValue cache = diskCache.get(ImageCache.hashKey(url));
        if (cache != null && cache.value != null) {
            try {
                bitmap = ImageDecoder2.decodeBytes(url, cache.value, opt, width, height);
                // Only URLs ending in lowercase jpg are checked for EXIF rotation; a nonzero angle
                // such as 90 replaces the decoded bitmap with a rotated copy.
                if (url.endsWith("jpg")) {
                    int angle = ExifUtils.getRotationDegree(cache.value);
                    if (angle != 0) {
                        bitmap = ImageUtils.rotateBitmap(bitmap, angle);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A decode failure is treated as a miss and returns null.
                bitmap = null;
            }
        }
        return bitmap;
    }

    @Override
    public byte[] getBytes(String url) {
        byte[] ret = null;
        if (diskCache != null) {
            BlockFileCache.CacheValue value = diskCache.get(ImageCache.hashKey(url));
            if (value != null) {
                ret = value.value;
            }
        }
        return ret;
    }

    @Override
    public boolean remove(String data) {
        if (diskCache == null) {
            return false;
        }
        return diskCache.remove(ImageCache.hashKey(data));
    }

    @Override
    public boolean putDrawable(String url, BitmapDrawable bitmapDrawable, ImageCache.ImageCacheParams cacheParams) {
        boolean putResult = false;
        if (diskCache != null) {
            ByteArrayOutputStream baos = null;
            try {
                String key = ImageCache.hashKey(url);
                baos = new ByteArrayOutputStream();
                // What is stored is the bitmap re-encoded with the params' format and quality, not
                // the original downloaded bytes.
                bitmapDrawable.getBitmap().compress(cacheParams.compressFormat,
                        cacheParams.compressQuality, baos);
                byte[] buf = baos.toByteArray();
                baos.flush();
                baos.close();
                if (diskCache.put(key, buf)) {
                    putResult = true;
                } else {
                    // On a failed put the key is removed, so later reads find no entry for this
                    // URL.
                    diskCache.remove(key);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return putResult;
    }

    /**
     * TODO 考虑cache的长宽
     *
     * @param url
     * @param value
     * @param cacheParams
     * @return
     */
    @Override
    public boolean putBytes(String url, byte[] value, ImageCache.ImageCacheParams cacheParams) {
        boolean putResult = false;

        if (diskCache != null) {
            String key = ImageCache.hashKey(url);
            try {
                if (diskCache.put(key, value)) {
                    putResult = true;
                } else {
                    // Raw bytes follow the same rule: a failed or throwing put removes the key.
                    diskCache.remove(key);
                }
            } catch (Exception e) {
                e.printStackTrace();
                diskCache.remove(key);
            }
        }

        return putResult;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void flush() throws IOException {
        if (diskCache != null) {
            diskCache.flush();
        }
    }

    @Override
    public void close() throws IOException {
        if (diskCache != null) {
            diskCache.close();
        }
    }

    /**
     * 如果有缓存则返回缓存实例，否则从文件中初始化缓存实例
     *
     * @param cacheParams
     */
    public synchronized static DiskImageCache getInstance(ImageCache.ImageCacheParams cacheParams) {
        // Synchronized so only one instance is built; later calls ignore their params and return
        // the first instance.
        if (instance == null) {
            BlockFileCache bfc = openDiskCache(cacheParams);
            instance = new DiskImageCache(bfc);
        }
        return instance;
    }


    public static BlockFileCache openDiskCache(ImageCache.ImageCacheParams cacheParams) {
        File cacheDir = cacheParams.diskCacheDir;
        // With the disk cache disabled or no directory, nothing is opened and the current static
        // cache, possibly null, is returned.
        if (cacheParams.diskCacheEnabled && cacheDir != null) {
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            // If usable space exceeds the configured size that size is used; otherwise the cache
            // opens with 10 * 1024 * 1024 = 10,485,760 instead.
            if (ImageCache.getUsableSpace(cacheDir) > cacheParams.diskCacheSize) {
                try {
                    diskCache = BlockFileCache.open(cacheDir.getAbsolutePath() + "/chocolate.cache", cacheParams.diskCacheSize);
                } catch (Exception e) {
                    // Clearing diskCacheDir on failure makes later openDiskCache calls with the
                    // same params skip opening.
                    cacheParams.diskCacheDir = null;
                    e.printStackTrace();
                }
            } else {
                try {
                    diskCache = BlockFileCache.open(cacheDir.getAbsolutePath() + "/chocolate.cache", 10 * 1024 * 1024);
                } catch (Exception e) {
                    cacheParams.diskCacheDir = null;
                    e.printStackTrace();
                }
            }
        }
        return diskCache;
    }
}
