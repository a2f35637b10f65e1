package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;

/**
 * Hands out one PersistentFileCache per name and place, on the external storage (sdcard) or in
 * the app's own cache directory. The same cache is returned each time, since its index file is
 * locked by the first one.
 */
public class FileCacheManager {

    private static FileCacheManager instance;

    private final Context context;
    private final HashMap<String, PersistentFileCache> caches = new HashMap<String, PersistentFileCache>();

    private FileCacheManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized FileCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new FileCacheManager(context);
        }
        return instance;
    }

    /**
     * Returns the cache kept in the directory of this name, or null when sdcard is asked for and
     * the external storage is not mounted.
     */
    public synchronized PersistentFileCache getCache(String name, boolean sdcard) {
        File base;
        if (sdcard) {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return null;
            }
            base = context.getExternalCacheDir();
        } else {
            base = context.getCacheDir();
        }
        if (base == null) {
            return null;
        }
        String dir = new File(base, name).getAbsolutePath();
        PersistentFileCache cache = caches.get(dir);
        if (cache == null) {
            cache = new PersistentFileCache(dir, sdcard);
            caches.put(dir, cache);
        }
        return cache;
    }
}
