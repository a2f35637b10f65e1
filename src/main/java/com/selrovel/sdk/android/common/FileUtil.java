package com.selrovel.sdk.android.common;

import android.content.Context;
import android.os.Environment;

import com.selrovel.sdk.android.Selrovel;

import java.io.File;

/**
 * Where the client keeps its files: on the SD card when it can be used, else in internal storage.
 */
public class FileUtil {

    public static boolean isCanUseSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The cache folder, or null when neither place can be had.
     */
    public static File getCacheDir(Context context) {
        File dir = null;
        if (isCanUseSDCard()) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    public static File getFilesDir(Context context) {
        File dir = null;
        if (isCanUseSDCard()) {
            dir = context.getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir;
    }

    /**
     * The cache folder of the running application.
     */
    public static File getBasePath() {
        Context context = Selrovel.getApplication();
        return context == null ? null : getCacheDir(context);
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static boolean deleteAll(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        return file.delete();
    }
}
