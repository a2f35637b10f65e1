/*
 * Helpers for the offline health monitor: choosing a trace directory, writing a heap dump into it
 * and zipping a file. createStorageDir returns a directory under external app storage when that
 * storage is mounted, or under internal files otherwise. dumpOOMHprof empties a given directory
 * and writes a fresh .hprof file there. zipFile copies one file into a zip stream and closes that
 * stream whenever it is not null. The timestamp format used for dump file names is a single shared
 * static instance.
 */
package com.alibaba.doraemon.impl.health.monitor.offline;

import android.os.Debug;
import android.os.Environment;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.DoraemonLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class OfflineUtils {
    private static final String TAG = "OfflineUtils";

    public static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Deletes every entry returned by listFiles before dumping, so earlier dumps in the directory
     * are removed. It returns the path even when the dump failed and no file exists, so callers
     * should check exists().
     */
    public static File dumpOOMHprof(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // delete old file
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                DoraemonLog.d(TAG, "delete file : " + file.getAbsolutePath());
                file.delete();
            }
        }
        // create file name
        Date date = new Date();
        String time;
        time = simpleDateFormat.format(date);

        String uuid = UUID.randomUUID().toString();
        // Keeps the first two hyphen-separated groups of a random UUID and skips the hyphen at
        // index 8, giving 12 hex characters; the name becomes oom-<yyyyMMddHHmmss>-<12 hex>.hprof.
        uuid = uuid.substring(0, 8) + uuid.substring(9, 13);

        // create file path.
        File hprofFile;
        hprofFile = new File(dir.getAbsolutePath(), "oom-" + time + "-" + uuid + ".hprof");

        DoraemonLog.w(TAG, "dump = " + hprofFile.getAbsolutePath());
        try {
            // dump heap info.
            Debug.dumpHprofData(hprofFile.getAbsolutePath());
        } catch (IOException e) {
            DoraemonLog.w(TAG, "Can't dump " + hprofFile.getAbsolutePath());
            e.printStackTrace();
        }
        return hprofFile;
    }

    /**
     * Writes the file as an entry into the zip stream and closes the stream.
     *
     * @param filePath file to add
     * @param zipOut   target zip stream
     */
    public static void zipFile(File filePath, ZipOutputStream zipOut) {
        if (zipOut == null) {
            return;
        }
        // A missing file still closes the stream, without adding any entry to it.
        if (!filePath.exists()) {
            try {
                zipOut.close();
            } catch (IOException e) {
                DoraemonLog.w(TAG, "IOException " + e.getMessage());
            }
            return;
        }
        DoraemonLog.d(TAG, "start zip hprof");
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(filePath);
            // The entry is named by the bare file name, with no directory part.
            ZipEntry zipEntry = new ZipEntry(filePath.getName());
            zipOut.putNextEntry(zipEntry);
            int len;
            byte[] buffer = new byte[4096];
            while ((len = fileIn.read(buffer)) != -1) {
                zipOut.write(buffer, 0, len);
            }
            zipOut.closeEntry();
        } catch (FileNotFoundException e) {
            DoraemonLog.w(TAG, "FileNotFoundException : " + e.getStackTrace());
        } catch (IOException e) {
            DoraemonLog.w(TAG, "IOException :" + e.getStackTrace());
        } finally {
            // Runs on success and on failure alike; once this closes zipOut, the caller cannot add
            // further entries to it.
            try {
                zipOut.flush();
                zipOut.close();
                if (fileIn != null) {
                    fileIn.close();
                }
            } catch (IOException e) {
                DoraemonLog.w(TAG, "IOException " + e.getStackTrace());
            }
        }
        DoraemonLog.d(TAG, "end zip hprof");
    }

    public static File createStorageDir(String category) {
        // create storage directory
        String mStorageDir;
        try {

            // Prefers /Android/data/<package>/files/trace/<category> on external storage. An
            // existing directory, or one that mkdirs creates, is returned; otherwise control falls
            // through to the internal path below.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                mStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
                        + Doraemon.getContext().getPackageName() + "/files/trace/";
                mStorageDir = mStorageDir + category;
                File mStorage = new File(mStorageDir);
                boolean found = mStorage.isDirectory();
                if (found || mStorage.mkdirs()) {
                    return mStorage;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        mStorageDir = Doraemon.getContext().getFilesDir().getPath() + File.separator + "data"
                + File.separator + "trace" + File.separator + category;
        File mStorage = new File(mStorageDir);
        boolean result = mStorage.isDirectory();
        // null is returned only when the internal directory neither exists nor can be created.
        if (!result && !mStorage.mkdirs()) {
            return null;
        }
        return mStorage;
    }
}
