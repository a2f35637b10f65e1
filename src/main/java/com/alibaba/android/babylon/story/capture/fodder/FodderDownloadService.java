/*
 * Downloads zipped asset packages one at a time in a background Android service, checks each
 * against an expected MD5, unpacks it and records the unpacked files in a config.json beside them.
 * Callers go through startDownload, which sends an intent. onStartCommand queues a DownloadTask
 * unless one with the same id is already queued or running, then startNextTask begins the head of
 * the queue if nothing is running. Each task clears its target directory and downloads; on a
 * checksum mismatch or download error it retries up to two more times. When a task ends it sends a
 * local broadcast with a result code and calls finish, which starts the next queued task.
 */
package com.alibaba.android.babylon.story.capture.fodder;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.android.babylon.common.file.FileDownloaderTask;
import com.selrovel.sdk.android.spi.http.HttpClientFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.Logger2;
import com.selrovel.sdk.android.common.MD5Util;
import unnamed.FileUtils;
import unnamed.StreamUtils;

public class FodderDownloadService extends Service {
    /**
     * Pending tasks in arrival order, created in onCreate; a task leaves the queue when
     * startNextTask polls it.
     */
    private Queue<DownloadTask> taskQueue;
    /**
     * Most recently started task; it blocks new starts only while its running flag is true, so it
     * may still point at a finished task.
     */
    private DownloadTask currentTask;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        taskQueue = new LinkedList<>();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, flags, startId);
        // Intents without this action, including a null intent, add nothing but still trigger
        // startNextTask below.
        if (intent != null && "com.alibaba.android.babylon.ACTION_DOWNLOAD_FODDER".equals(intent.getAction())) {
            // A missing id reads as 0, so requests without an id share one dedup key.
            int id = intent.getIntExtra("id", 0);
            // A request is dropped while a task with the same id is queued or running; once that
            // task finishes, the same id can be requested again.
            if (!hasTask(id)) {
                String url = intent.getStringExtra("url");
                String dir = intent.getStringExtra("dir");
                String name = intent.getStringExtra("name");
                String md5 = intent.getStringExtra("md5");
                DownloadTask task = new DownloadTask(id, url, dir, name, md5);
                taskQueue.offer(task);
            }
        }
        startNextTask();
        return result;
    }

    private boolean hasTask(int id) {
        if (currentTask != null && currentTask.running && currentTask.taskId == id) {
            return true;
        }
        for (DownloadTask task : taskQueue) {
            if (task.taskId == id) {
                return true;
            }
        }
        return false;
    }

    private void startNextTask() {
        // Starts at most one task; nothing happens while the current task is running or the queue
        // is empty.
        if (!taskQueue.isEmpty() && (currentTask == null || !currentTask.running)) {
            DownloadTask task = taskQueue.poll();
            if (task != null) {
                task.start();
                currentTask = task;
            } else {
                startNextTask();
            }
        }
    }

    /**
     * One queued download that is also its own downloader listener, so every outcome arrives
     * through the callbacks below.
     */
    class DownloadTask implements FileDownloaderTask.DownloadListener2 {
        FileDownloaderTask downloader;
        int taskId;
        boolean running = false;
        String url;
        String dir;
        String name;
        String md5;
        /**
         * Restarts made so far; retry stops once it reaches two, giving three attempts in all.
         */
        int retryCount;

        public DownloadTask(int taskId, String url, String dir, String name, String md5) {
            this.taskId = taskId;
            this.url = url;
            this.dir = dir;
            this.name = name;
            this.md5 = md5;
        }

        public void start() {
            // Set first so that hasTask and startNextTask treat the task as busy for the whole
            // attempt, retries included.
            running = true;
            File f = new File(dir);
            // Every attempt, a retry included, wipes the target directory so that files from a
            // previous attempt or package do not survive.
            if (f.exists()) {
                FileUtils.deleteDirectory(f);
            }
            f.mkdirs();
            downloader = new FileDownloaderTask(HttpClientFactory.getReadClient());
            downloader.setCheckLength(true);
            downloader.setListener(this);
            downloader.startDownload(url, dir, name);
        }

        private void retry() {
            // Trace: the first failure finds 0, raises it to 1 and restarts; the second raises it
            // to 2; the third finds 2 and reports -1.
            if (retryCount >= 2) {
                broadcastResult(-1);
                finish();
            } else {
                retryCount++;
                start();
            }
        }

        @Override
        public void onStart() {
            Logger2.debug("FodderDownloadTask", "start download");
        }

        @Override
        public void onHeaders(long totalLength, String fileType) {

        }

        @Override
        public void onProgress(int progress, long length) {

        }

        @Override
        public void onSuccess(final String fileDir, final String fileName) {
            Logger2.debug("FodderDownloadTask", "download finished:" + fileName);
            final File file = new File(fileDir, fileName);
            // The archive is unpacked only when its MD5 matches; a mismatch is handled like a
            // download error and retried.
            if (isChecksumValid(file)) {
                // Unzipping and writing config.json run off the main thread; onPostExecute then
                // reports and finishes on the main thread.
                new AsyncTask<Void, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Void... params) {
                        List<File> fileList = unzip(file.getAbsolutePath(), fileDir);
                        // The archive is deleted whether or not unpacking succeeded.
                        file.delete();
                        // null means unzip threw; files extracted before the error can remain in
                        // fileDir, but no config.json is written.
                        if (fileList != null) {
                            File f = new File(fileDir, "config.json");
                            writeConfig(f, url, fileList);
                            Logger2.debug("FodderDownloadTask", "download success:" + fileName);
                            return 1;
                        } else {
                            Logger2.debug("FodderDownloadTask", "download fail:" + fileName);
                            return -1;
                        }
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        broadcastResult(result);
                        finish();
                    }
                }.execute();
            } else {
                Logger2.debug("FodderDownloadTask", "download checksum error:" + fileName);
                retry();
            }
        }

        @Override
        public void onError(FileDownloaderTask.DownloaderError downloaderError) {
            Logger2.debug("FodderDownloadTask", "download error");
            retry();
        }

        @Override
        public void onCancel() {
            Logger2.debug("FodderDownloadTask", "download cancel");
            // A cancel is not retried; it reports 0 and lets the queue move on.
            broadcastResult(0);
            finish();
        }

        /**
         * Result codes: 1 unpacked, -1 failed after the retries or during unzip, 0 cancelled.
         * Receivers can use dir and name to locate the package.
         */
        public void broadcastResult(int result) {
            Intent intent = new Intent("com.alibaba.android.babylon.ACTINO_BROADCAST_FODDER_DOWNLOAD_EVENT");
            intent.putExtra("result", result);
            intent.putExtra("id", taskId);
            intent.putExtra("dir", dir);
            intent.putExtra("name", name);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

        private void finish() {
            // running must be cleared before startNextTask, otherwise the next queued task would
            // never start.
            running = false;
            startNextTask();
        }

        private boolean isChecksumValid(File file) {
            // A missing file, or an MD5 that comes back null, counts as invalid; the hex
            // comparison ignores case.
            if (file.exists()) {
                String sign = MD5Util.md5sum(file.getAbsolutePath());
                if (sign == null) {
                    return false;
                } else {
                    return sign.equalsIgnoreCase(md5);
                }
            }
            return false;
        }

        /**
         * Writes an object with a files array of name and sign pairs plus an md5 entry,
         * overwriting any earlier config; any exception from JSON or IO is swallowed.
         */
        private void writeConfig(File file, String url, List<File> files) {
            try {
                JSONObject object = new JSONObject();
                JSONArray array = new JSONArray();
                for (File f : files) {
                    JSONObject item = new JSONObject();
                    item.put("name", f.getName());
                    item.put("sign", computeSign(f));
                    array.put(item);
                }
                object.put("files", array);
                // Stores a hash of the download url, not of the archive.
                object.put("md5", MD5Util.md5(url, false));
                FileWriter writer = new FileWriter(file, false);
                writer.write(object.toString());
                writer.flush();
                writer.close();
            } catch (Exception e) {
            }
        }

        /**
         * Returns the extracted regular files in archive order, or null if anything throws;
         * directory entries create folders but are not listed.
         */
        private List<File> unzip(String zipFile, String outputDirectory) {
            List<File> fileList = null;
            ZipInputStream in = null;
            FileOutputStream out = null;
            try {
                in = new ZipInputStream(new FileInputStream(zipFile));
                fileList = new ArrayList<>();
                // The base path ends with a separator so that a sibling such as /data/fodder2 does
                // not pass a prefix test meant for /data/fodder.
                String basePath = new File(outputDirectory).getCanonicalPath();
                if (!basePath.endsWith(File.separator)) {
                    basePath = basePath + File.separator;
                }
                do {
                    ZipEntry entry = in.getNextEntry();
                    if (entry == null) {
                        break;
                    }
                    String name = entry.getName();
                    // Empty names and names starting with ../ are skipped before the
                    // canonical-path checks below.
                    if (TextUtils.isEmpty(name) || name.startsWith("../")) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        // Drops the trailing slash of a directory entry, so a/b/ becomes a/b.
                        name = name.substring(0, name.length() - 1);
                        File folder = new File(outputDirectory + File.separator + name);
                        // Entries whose resolved path falls outside the output directory are
                        // skipped, not extracted.
                        if (!folder.getCanonicalPath().startsWith(basePath)) {
                            continue;
                        }
                        folder.mkdirs();
                    } else {
                        File file = new File(outputDirectory + File.separator + name);
                        if (!file.getCanonicalPath().startsWith(basePath)) {
                            continue;
                        }
                        if (file.exists()) {
                            file.delete();
                        }
                        // Parent folders are not created here, so a file in a subfolder needs that
                        // folder to exist already, normally from an earlier directory entry;
                        // otherwise this open throws and the whole unzip returns null.
                        out = new FileOutputStream(file);
                        int len = 0;
                        byte[] buffer = new byte[16 * 1024];
                        // On a ZipInputStream, read returns -1 at the end of the current entry, so
                        // this loop copies only one entry.
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                        out.flush();
                        // Closed after each entry; the finally block also closes out if a copy
                        // fails partway.
                        out.close();
                        fileList.add(file);
                    }
                } while (true);
            } catch (Exception e) {
                e.printStackTrace();
                fileList = null;
            } finally {
                StreamUtils.close(in);
                StreamUtils.close(out);
            }
            return fileList;
        }
    }

    // Sign derived from the file length and a fixed salt.
    public static String computeSign(File file) {
        // The length becomes decimal text before the salt is appended, so two files of equal
        // length get the same sign whatever their content.
        return MD5Util.md5(file.length() + "Story2016!@#", false);
    }

    /**
     * Packs the request into an intent handled by onStartCommand; id is the dedup key and md5 is
     * the expected digest of the archive.
     */
    public static void startDownload(Context context, int id, String url, String dir, String name, String md5) {
        Intent intent = new Intent(context, FodderDownloadService.class);
        intent.setAction("com.alibaba.android.babylon.ACTION_DOWNLOAD_FODDER");
        intent.putExtra("id", id);
        intent.putExtra("url", url);
        intent.putExtra("dir", dir);
        intent.putExtra("name", name);
        intent.putExtra("md5", md5);
        context.startService(intent);
    }
}
