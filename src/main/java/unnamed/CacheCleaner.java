package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's disk caches: clearing the picture caches kept on the device, and the free space left
 * where they are kept.
 */
public class CacheCleaner {

    /**
     * Deletes what the picture cache folder and the general cache folder hold (the folders stay).
     * Runs on the caller's thread: callers use a pool thread, as walking the folders can be slow.
     */
    public static void clean(Context context) {
        FileUtils.deleteFiles(FileUtils.getImageCacheDir(context));
        FileUtils.deleteFiles(FileUtils.getCacheDir(context));
    }

    /**
     * Bytes free on the storage that holds the caches: the external storage when it is mounted,
     * else the internal data partition.
     */
    public static long getAvailableSpace() {
        File root = FileUtils.isSdCardMounted() ? Environment.getExternalStorageDirectory()
                : Environment.getDataDirectory();
        return FileUtils.getAvailableSize(root.getAbsolutePath());
    }
}
