package unnamed;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * The app's folders and file helpers. Files live under the app folder of the external storage
 * when it is mounted (the primary folder), else under the app's internal files folder (the
 * secondary folder); each kind of file has its own sub folder, made on first use.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";
    private static final String FILE_SCHEME = "file://";

    private static Context appContext;

    private static Context app(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return appContext;
    }

    // ---------------------------------------------------------------- storage state

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdCardAvailable() {
        return isSdCardMounted();
    }

    public static boolean isSdcardAvailable() {
        return isSdCardMounted();
    }

    public static boolean isStorageAvailable() {
        return isSdCardMounted();
    }

    /**
     * Whether files (videos, downloads) can be kept on the device's storage at all.
     */
    public static boolean isSupported() {
        return isSdCardMounted();
    }

    /**
     * Bytes free for the app at the path.
     */
    public static long getAvailableSize(String path) {
        try {
            StatFs stat = new StatFs(path);
            return stat.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * Whether at least the given number of megabytes is free where the app keeps its files.
     */
    public static boolean hasFreeSpace(int megabytes) {
        File dir = appContext != null ? getAppDir(appContext) : Environment.getExternalStorageDirectory();
        return getAvailableSize(dir.getAbsolutePath()) >= megabytes * 1024L * 1024L;
    }

    /**
     * Bytes the app's folders take.
     */
    public static long getDiskUsage() {
        if (appContext == null) {
            return 0;
        }
        long size = getDirSize(getPrimaryDir(appContext));
        File secondary = getSecondaryDir(appContext);
        if (secondary != null && !secondary.equals(getPrimaryDir(appContext))) {
            size += getDirSize(secondary);
        }
        return size;
    }

    // ---------------------------------------------------------------- folders

    /**
     * The app folder on the external storage, or the internal files folder when none is mounted.
     */
    public static File getPrimaryDir(Context context) {
        Context ctx = app(context);
        File dir = isSdCardMounted() ? ctx.getExternalFilesDir(null) : null;
        if (dir == null) {
            dir = ctx.getFilesDir();
        }
        return ensureDirectory(dir);
    }

    /**
     * The internal files folder, where files went while no storage was mounted.
     */
    public static File getSecondaryDir(Context context) {
        return app(context).getFilesDir();
    }

    public static File getAppDir(Context context) {
        return getPrimaryDir(context);
    }

    public static File getStorageDir(Context context) {
        return getPrimaryDir(context);
    }

    /**
     * The named sub folder of the app folder.
     */
    public static File getDirectory(Context context, String name) {
        return ensureDirectory(new File(getPrimaryDir(context), name));
    }

    public static File getDir(Context context, String name) {
        return getDirectory(context, name);
    }

    public static File getTaskDir(Context context, String name) {
        return getDirectory(context, name);
    }

    public static File getCacheDir(Context context) {
        return getDirectory(context, "cache");
    }

    public static File getImageCacheDir(Context context) {
        return getDirectory(context, "image_cache");
    }

    public static File getAudioCacheDir(Context context) {
        return getDirectory(context, "audio_cache");
    }

    public static File getXiamiCacheDir(Context context) {
        return getDirectory(context, "xiami_cache");
    }

    public static File getRecordDir(Context context) {
        return getDirectory(context, "record");
    }

    public static File getPictureDir(Context context) {
        return getDirectory(context, "picture");
    }

    public static File getThumbnailDir(Context context) {
        return getDirectory(context, "thumbnail");
    }

    public static File getStoryVideoDir(Context context) {
        return getDirectory(context, "story_video");
    }

    public static File getTempDir(Context context) {
        return getDirectory(context, "temp");
    }

    /**
     * The folder of the databases.
     */
    public static File getDbDir(Context context) {
        return app(context).getDatabasePath("selrovel").getParentFile();
    }

    /**
     * The folder of the downloaded settings: one per user, the shared one for a null uid.
     */
    public static File getConfigDir(Context context, String uid) {
        File base = getDirectory(context, "config");
        if (TextUtils.isEmpty(uid)) {
            return base;
        }
        return ensureDirectory(new File(base, uid));
    }

    public static File ensureDirectory(String path) {
        return ensureDirectory(new File(path));
    }

    /**
     * Makes the folder (and its parents) when missing; returns it.
     */
    public static File ensureDirectory(File dir) {
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            Logger2.warn(TAG, "cannot make " + dir);
        }
        return dir;
    }

    // ---------------------------------------------------------------- paths

    public static boolean isLocalFile(String path) {
        return !TextUtils.isEmpty(path) && (path.startsWith("/") || path.startsWith(FILE_SCHEME));
    }

    /**
     * The file path of a local reference ("file://..." or a plain path); other references are
     * returned as given.
     */
    public static String toLocalPath(String path) {
        if (path != null && path.startsWith(FILE_SCHEME)) {
            return path.substring(FILE_SCHEME.length());
        }
        return path;
    }

    public static String resolveLocalPath(String path) {
        return toLocalPath(path);
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(toLocalPath(path)).exists();
    }

    public static boolean isFileExist(String path) {
        return exists(path);
    }

    public static boolean isFileExists(String path) {
        return exists(path);
    }

    public static boolean isExistingFile(String path) {
        return exists(path);
    }

    public static boolean isLocalFileExists(String path) {
        return isLocalFile(path) && exists(path);
    }

    /**
     * The extension of the file name, lower case, without the dot; "" when there is none.
     */
    public static String getExtension(File file) {
        if (file == null) {
            return "";
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    /**
     * Whether the path ends with the given extension, case ignored ("a.GIF" has "gif").
     */
    public static boolean hasSuffix(String path, String extension) {
        return !TextUtils.isEmpty(path) && path.toLowerCase().endsWith("." + extension.toLowerCase());
    }

    public static boolean isFileType(String path, String extension) {
        return hasSuffix(path, extension);
    }

    /**
     * The file path behind a content or file Uri; null when it cannot be found.
     */
    public static String getPathFromUri(Uri uri, Activity activity) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            Logger2.warn(TAG, "path of " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- sizes

    public static long getFileSize(File file) {
        return file != null && file.isFile() ? file.length() : 0;
    }

    /**
     * Bytes of all files under the folder.
     */
    public static long getDirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }

    // ---------------------------------------------------------------- delete

    /**
     * Deletes the file, or the folder with all it holds.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            deleteFiles(file);
        }
        return file.delete();
    }

    public static boolean deleteDirectory(File dir) {
        return deleteFile(dir);
    }

    /**
     * Deletes what the folder holds; the folder itself stays.
     */
    public static void deleteFiles(File dir) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
    }

    // ---------------------------------------------------------------- read and write

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Copies the stream to the end; neither stream is closed.
     *
     * @return the number of bytes copied
     */
    public static long copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            total += read;
        }
        out.flush();
        return total;
    }

    public static long copy(InputStream in, OutputStream out) throws IOException {
        return copyStream(in, out);
    }

    /**
     * Copies the file, replacing the target; the target's folder is made when missing.
     *
     * @return true when the whole file was copied
     */
    public static boolean copyFile(File from, File to) {
        if (from == null || to == null || !from.isFile()) {
            return false;
        }
        if (to.getParentFile() != null) {
            ensureDirectory(to.getParentFile());
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            copyStream(in, out);
            return true;
        } catch (IOException e) {
            Logger2.error(TAG, "copy " + from + " to " + to, e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Writes the bytes to the file, appended or replacing it.
     */
    public static boolean saveBytes(byte[] data, File file, boolean append) {
        if (data == null || file == null) {
            return false;
        }
        if (file.getParentFile() != null) {
            ensureDirectory(file.getParentFile());
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            out.write(data);
            return true;
        } catch (IOException e) {
            Logger2.error(TAG, "write " + file, e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Writes the bitmap to the path, as JPEG at full quality, or as PNG when jpeg is false.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, boolean jpeg) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            ensureDirectory(file.getParentFile());
        }
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            return bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logger2.error(TAG, "write " + path, e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Writes the text to the file in the given charset, appended or replacing it. A failed write
     * is logged.
     */
    public static void writeStringToFile(String content, File file, String charset, boolean append) {
        if (file.getParentFile() != null) {
            ensureDirectory(file.getParentFile());
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, append), charset);
            writer.write(content == null ? "" : content);
        } catch (IOException e) {
            Logger2.error(TAG, "write " + file, e);
        } finally {
            closeQuietly(writer);
        }
    }
}
