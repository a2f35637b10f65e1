/*
 * Resolves the app's folders on external storage and offers file helpers around them. Directory
 * getters build on two roots: getCacheDir, the app-specific external cache taken from the Context,
 * and getHiddenFileDir, a dot-named folder at the top of external storage. Each getter creates its
 * folder when missing and lets ExternalStorageException propagate when storage is absent or
 * read-only. The remaining methods open a stream from an HTTP URL or local path, save a stream
 * through a temporary file and a rename, copy files in chunks, read a file as UTF-8 text and
 * delete files or whole trees.
 */
package com.selvanix.xiamisdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Pair;

import com.selvanix.xiamisdk.exception.ExternalStorageException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public final class FileUtil {
    /**
     * 获取Cache目录
     * 
     * @return 目录( /xxx/xxx/cache/)
     * @throw ExternalStorageException
     */
    @SuppressLint("NewApi")
    public static File getCacheDir(Context context) throws ExternalStorageException {
        // A null Context is reported as a storage error, so callers handle it in the same catch as
        // missing storage.
        if (context == null) {
            throw new ExternalStorageException("context is null");
        }

        File result = null;
        Integer sdkVersion = Build.VERSION.SDK_INT;
        // The state is read once, so every branch below judges the same snapshot.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) { // 已挂载外部存储
            // Before API 8 there is no getExternalCacheDir, so the Android/data/<package>/cache
            // path is built by hand.
            if (sdkVersion < Build.VERSION_CODES.FROYO) {
                result = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        .concat("/Android/data/" + context.getPackageName() + "/cache/"));
            } else {
                result = context.getExternalCacheDir();
            }
            // getExternalCacheDir can return null even when storage is mounted; that case becomes
            // an exception, so this method either returns a directory or throws.
            if (result == null) {
                throw new ExternalStorageException("can't find a cache dir");
            }
            if (!result.exists()) {
                result.mkdirs();
            }
            return result;
        }
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {// 外部存储只读
            // Read-only storage is rejected like unmounted storage, but with its own message.
            throw new ExternalStorageException("external storage is read only");
        } else { // 未挂载外部存储
            throw new ExternalStorageException("external storage is not mounted");
        }
    }

    /**
     * 获取隐藏目录
     * 
     * @return 目录( /xxx/xxx/.selrovel/)
     * @throw ExternalStorageException
     */
    public static File getHiddenFileDir() throws ExternalStorageException {
        File result = null;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {// 已挂载外部存储
            // Sits directly under the external storage root, not inside the app's own folder, and
            // its name starts with a dot.
            result = new File(Environment.getExternalStorageDirectory(), ".selrovel");
            if (!result.exists()) {
                result.mkdirs();
            }
            return result;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {// 外部存储只读
            throw new ExternalStorageException("external storage is read only");
        } else { // 未挂载外部存储
            throw new ExternalStorageException("external storage is not mounted");
        }
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; read-only media returns false.
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /******************* 读取外部存储上的文件 *********************/
    /**
     * 获取外部存储可用空间（MB）
     * 
     * @return -1表示未挂载外部存储
     */
    public static long checkExternalStorageM() {
        long blockSize = -1;
        long availableBlocks = -1;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {// 已挂载外部存储
            String externalStorageDir = null;
            // Both branches resolve the same path.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            } else {
                externalStorageDir = Environment.getExternalStorageDirectory()
                        .getAbsolutePath();
            }

            StatFs statFs = new StatFs(externalStorageDir);
            blockSize = statFs.getBlockSize();
            availableBlocks = statFs.getAvailableBlocks();

            // Free bytes are divided by 1 MiB in long arithmetic. For example, 4096-byte blocks ×
            // 262144 available = 1073741824 bytes = 1024 MB; partial megabytes are truncated.
            return blockSize * availableBlocks / (1024 * 1024);
        } else {
            return -1;
        }
    }

    public static Pair<Long, File[]> dir(File file) {
        long ret = 0;
        // Scans only the top level: subdirectories and their contents are skipped. For a missing
        // or unreadable directory listFiles gives null, which yields (0, empty array).
        File[] list = file.listFiles();
        List<File> fileList = new ArrayList<File>();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                if (!list[i].isDirectory()) {
                    ret += list[i].length();
                    fileList.add(list[i]);
                }
            }
        }

        // The first value is the total length in bytes of the plain files found; the second is
        // those same files.
        return new Pair<Long, File[]>(ret, fileList.toArray(new File[fileList.size()]));
    }

    /******************* 外部存储上的目录 *********************/
    /**
     * 获取音乐缓存目录
     * 
     * @return 获取音乐缓存目录 cache/xiami/file/
     */
    public static File getAudioDir(Context context) throws ExternalStorageException {
        File result = null;
        File externalCache = getCacheDir(context);
        if (externalCache == null) {
            return null;
        } else {
            // Nested under the cache root as xiami/file; mkdirs also creates the intermediate
            // xiami level.
            result = new File(externalCache.getAbsolutePath().concat("/xiami/file"));
            if (!result.exists()) {
                result.mkdirs();
            }
            return result;
        }
    }

    /**
     * 获取隐藏音乐缓存目录
     * 
     * @return .selrovel/file/
     * @throw ExternalStorageException
     */
    public static File getHiddenAudioDir() throws ExternalStorageException {
        File result = null;
        File externalFile = getHiddenFileDir();
        if (externalFile == null) {
            return null;
        } else {
            result = new File(externalFile.getAbsolutePath().concat("/file"));
            if (!result.exists()) {
                // mkdir creates only the last level, which is enough because getHiddenFileDir has
                // already created the hidden root.
                result.mkdir();
            }
        }
        return result;
    }

    /**
     * Returns ".selrovel/sync", creating that last level if it is missing.
     */
    public static File getSyncDir() throws ExternalStorageException {
        File result = null;
        File externalFile = getHiddenFileDir();
        if (externalFile == null) {
            return null;
        } else {
            result = new File(externalFile.getAbsolutePath().concat("/sync"));
            if (!result.exists()) {
                result.mkdir();
            }
        }
        return result;
    }

    /**
     * 获取图片缓存目录
     * 
     * @return /cache/xiami/img/
     */
    public static File getImageDir(Context context) throws ExternalStorageException {
        File result = null;
        File externalCache = getCacheDir(context);
        if (externalCache == null) {
            return null;
        } else {
            result = new File(externalCache.getAbsolutePath().concat("/xiami/img"));
            if (!result.exists()) {
                result.mkdirs();
            }
            return result;
        }
    }

    /**
     * 获取歌词缓存目录
     * 
     * @return /cache/xiami/lrc/
     */
    public static File getLrcDir(Context context) throws ExternalStorageException {
        File result = null;
        File externalCache = getCacheDir(context);
        // No null check is needed here because getCacheDir either returns a directory or throws.
        result = new File(externalCache.getAbsolutePath().concat("/xiami/lrc"));
        if (!result.exists()) {
            result.mkdirs();
        }

        return result;
    }

    /**
     * 获取http cache目录
     * 
     * @return /cache/xiami/httpcache/
     */
    public static File getHttpCacheDir(Context context) throws ExternalStorageException {
        File result = null;
        File externalCache = getCacheDir(context);
        // FileCacheStore.clearCache deletes entries from this directory by their encoded key.
        result = new File(externalCache.getAbsolutePath().concat("/xiami/httpcache"));
        if (!result.exists()) {
            result.mkdirs();
        }

        return result;
    }
    
    /**
     * 获取serachbox 模糊查询缓存目录
     * 
     * @return .selrovel/xiami/autocomplete/
     */
    public static File getAutoCompleteDir(Context context) throws ExternalStorageException {
        File result = null;
        File externalCache = getHiddenFileDir();
        if (externalCache == null) {
            return null;
        } else {
            // Rooted in the hidden folder rather than the app cache; mkdirs creates both the xiami
            // and autocomplete levels.
            result = new File(externalCache.getAbsolutePath().concat("/xiami/autocomplete"));
            if (!result.exists()) {
                result.mkdirs();
            }
            return result;
        }
    }

    /**
     * 获取下载目录
     * 
     * @return /cache/xiami/download/
     */
    public static File getDownloadDir(Context context) throws ExternalStorageException {
        File result = null;
        File externalCache = getCacheDir(context);
        if (externalCache == null)
            return null;
        else {
            result = new File(externalCache.getAbsolutePath().concat("/xiami/download"));
            if (!result.exists()) {
                result.mkdirs();
            }
        }
        return result;
    }

    /************************ 操作文件和目录 ************************************/
    /**
     * @param parentPath 父路径
     * @param child 子路径
     * @return 子目录
     * @throw ExternalStorageException
     */
    public static File getChildDir(String parentPath, String child) throws ExternalStorageException {
        // The parts are joined with "/" without checking how parentPath ends; a trailing slash
        // gives "//", which java.io.File collapses to one separator.
        File result = new File(parentPath.concat("/" + child));
        if (!result.exists()) {
            result.mkdirs();
        }
        return result;
    }
    
    /**
     * 通过url获取stream
     * 
     * @param url
     */
    public static InputStream getContent(String url) {

        InputStream result = null;

        // 如果是远程uri
        if (url.length() > 4 && (url.substring(0, 4).equals("http"))) {
            try {
                URL myFileUrl = new URL(url);
                HttpURLConnection conn;
                conn = (HttpURLConnection) myFileUrl.openConnection();
                conn.setDoInput(true);
                // Only a 20-second read timeout is set; the returned stream belongs to the caller,
                // who must close it.
                conn.setReadTimeout(1000 * 20);
                conn.connect();
                result = conn.getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
        // 如果本地文件
            try {
                // Any string without the http prefix is treated as a file path; failures in either
                // branch are printed and yield null.
                result = new FileInputStream(url);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 从输入流中保存到硬盘，再改名称
     */
    public static boolean saveFile(File file, InputStream in) throws IOException {
        String parentPath = file.getParent();
        File parentFile;
        if (parentPath == null) {
            // With no parent, as for a bare file name, the target path itself serves as the
            // temporary file.
            parentFile = new File(file.getPath());
        } else {
            // The temporary file is always <parent>/xiami/temp. For example, saving
            // /sdcard/a/x.mp3 first writes /sdcard/a/xiami/temp and then renames it, so the target
            // path receives only the finished copy.
            parentFile = new File(parentPath.concat("/xiami/temp"));
            parentFile.getParentFile().mkdirs();
        }
        // A temporary file left by an earlier call is removed before writing.
        if (parentFile.exists()) {
            parentFile.delete();
        }
        try {
            OutputStream out = new FileOutputStream(parentFile);
            try {
                FileUtil.copy(in, out);
            } finally {
                out.close();
            }
            // Returns renameTo's success flag; the input stream is left open for the caller.
            return parentFile.renameTo(file);
        } catch (FileNotFoundException e) {
            // If the temporary file can't be opened, the method falls through to return false;
            // only a failed copy deletes the partial temporary file.
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
            if (parentFile.exists()) {
                parentFile.delete();
            }
        }

        return false;
    }

    public static void copyFile(File f1, File f2) throws IOException {
        FileInputStream in = new FileInputStream(f1);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f2);
            FileChannel inC = in.getChannel();
            FileChannel outC = out.getChannel();

            // Chunk limit of 2 MiB (2 × 1024 × 1024). A 5 MiB file is copied as 2, 2 and 1 MiB
            // chunks, each in a newly allocated direct buffer.
            int maxSize = 2097152;
            int size = 0;
            ByteBuffer b = null;
            while (true) {
                while (true) {
                    // The copy ends only when the input position reaches the file size; an empty
                    // source returns at once and leaves an empty target file.
                    if (inC.position() == inC.size()) {
                        inC.close();
                        outC.close();
                        return;
                    }

                    if ((inC.size() - inC.position()) < maxSize) {
                        size = (int) (inC.size() - inC.position());
                    } else {
                        size = maxSize;
                    }

                    b = ByteBuffer.allocateDirect(size);
                    inC.read(b);
                    b.flip();
                    outC.write(b);

                    // force(false) writes each chunk's content through to the storage device
                    // before the next chunk is read, without forcing metadata.
                    outC.force(false);
                }
            }
        } finally {
            try {
                in.close();
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        }
    }

    public static String getFileNameFromUrl(String url) {
        String result = null;
        if (url != null && url.lastIndexOf("/") != -1) {
            result = url.substring(url.lastIndexOf("/") + 1, url.length());
            if (result.lastIndexOf(".") != -1) {
                result = result.substring(0, result.lastIndexOf("."));
            }
        }
        return result;
    }

    public static String getFlatFileText(File file) {
        String result = null;
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream fin = new FileInputStream(file);
            // The buffer is sized by available(), which for a local file is its remaining length;
            // the bytes are read in one call and decoded as UTF-8. A missing file or any exception
            // gives null.
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            result = EncodingUtils.getString(buffer, "UTF-8");
            fin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void copy(InputStream in, OutputStream out)
            throws IOException {
        // Copies in 512-byte blocks until read reports end of stream; neither stream is closed,
        // because the caller owns both.
        byte[] buf = new byte[512];
        int totalsize = 0;

        while (true) {
            int readcount = in.read(buf);
            if (readcount <= 0) {
                break;
            }

            out.write(buf, 0, readcount);
            totalsize += readcount;
        }
    }

    /**
     * 删除单个文件
     * 
     * @param sPath 被删除文件的文件名
     * @return 单个文件删除成功返回true，否则返回false
     */
    public static boolean deleteFile(String sPath) {
        // Directories and missing paths return false without any delete attempt.
        boolean flag = false;
        File file = new File(sPath);
        // 路径为文件且不为空则进行删除
        if (file.exists() && file.isFile()) {
            flag = file.delete();
        }
        return flag;
    }

    /**
     * 删除目录（文件夹）以及目录下的文件
     * 
     * @param sPath 被删除目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    public static boolean deleteDirectory(String sPath) {
        // 如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator)) {
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        // 删除文件夹下的所有文件(包括子目录)，遇到失败即停止
        File[] files = dirFile.listFiles();
        // Deletes children depth-first through recursion. On the first failure the loop stops; the
        // final delete of this directory then fails because it is not empty, so false is returned.
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            } // 删除子目录
            else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }
        // 删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }
}
