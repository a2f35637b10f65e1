/*
 * Downloads a file from a URL into a directory on an AsyncTask, resumes an earlier partial
 * download, and reports progress, the saved path or a numeric error to a DownloadCallback.
 * download replaces any earlier DownloadTask. onPreExecute checks connectivity and free space on
 * the main thread. doInBackground picks the target file and a ".download" temporary file and
 * streams the body through writeStream, and onPostExecute turns the integer result into a
 * callback. The temporary file stays between attempts, so a later call continues from its length.
 * Results are 1 for success, 0 when the checks failed, and -5, -6 and -7 for URL, file and network
 * errors; -2 and -3 are sent from onPreExecute.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class ApkDownloader implements Downloader {

    private Context context;
    private DownloadCallback listener;
    private DownloadTask downloadTask;
    private final int bufferSize = 8192;
    /**
     * Free space of 2 MiB (2,097,152 bytes) is required on top of the expected file size before a
     * download may start.
     */
    private final long reserveSpace = 1024 * 1024 * 2;

    private final int stateIdle = 0;
    private final int stateActive = 1;

    public ApkDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void download(String url, String savePath, long fileSize) {
        // Only one task is kept. The old one is stopped with AsyncTask.cancel(true), which
        // interrupts its thread but does not set the task's own cancelled flag that the write loop
        // checks; cancel() below sets both.
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }

        downloadTask = new DownloadTask(savePath, fileSize);
        // The comparison is strict, so only releases after Honeycomb run the task on the shared
        // thread pool; Honeycomb and earlier use plain execute.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } else {
            downloadTask.execute(url);
        }
    }

    public void setListener(DownloadCallback listener) {
        this.listener = listener;
    }

    /**
     * The write loop leaves after the chunk in hand. Because the AsyncTask is cancelled,
     * onPostExecute is skipped, so the listener gets no completion or error call, and the partial
     * temporary file stays for a later resume.
     */
    public void cancel() {
        Logger.debug("DefaultDownloader", "cancel download");
        if (downloadTask != null) {
            downloadTask.cancelTask(true);
        }
    }

    /**
     * Returns true as soon as any network is connected or connecting; a missing manager or a null
     * list counts as no network.
     */
    private boolean isNetworkAvailable() {
        boolean idle = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED || info[i].getState() == NetworkInfo.State.CONNECTING) {
                        idle = true;
                        break;
                    }
                }
            }
        }

        return idle;
    }

    class DownloadTask extends AsyncTask<String, Long, Integer> {
        private String savePath;
        private String outputPath;
        private long fileSize;
        private AndroidHttpClient httpClient;
        private boolean cancelled = false;
        /**
         * Set only when both onPreExecute checks pass; otherwise doInBackground returns 0 at once.
         */
        private boolean started = false;
        private HttpGet httpGet;
        private HttpResponse httpResponse;
        private long lastUpdateTime;



        public DownloadTask(String savePath, long fileSize) {
            super();

            this.savePath = savePath;
            this.fileSize = fileSize;
        }

        public void cancelTask(boolean interrupt) {
            cancelled = true;
            this.cancel(interrupt);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The -3 and -2 errors are sent here. started stays false, so doInBackground returns 0
            // and handleResult sends nothing more.
            if (!isNetworkAvailable()) {
                if (listener != null) {
                    listener.onError(-3, "网络异常，请稍后再试");
                }
            } else {
                File storePath = new File(savePath);
                if (!storePath.exists()) {
                    storePath.mkdirs();
                }
                StatFs statFs = null;
                try {
                    statFs = new StatFs(storePath.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                long freeSpace = 0;
                if (statFs != null) {
                    // Cast to long before multiplying: 1,000,000 blocks of 4,096 bytes give
                    // 4,096,000,000, which is beyond int range.
                    freeSpace = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
                }

                // A 10,000,000-byte file needs at least 12,097,152 bytes free. If StatFs failed,
                // freeSpace stays 0 and this check fails.
                if (freeSpace < fileSize + reserveSpace) {
                    if (listener != null) {
                        listener.onError(-2, "系统空间不足");
                    }
                } else {
                    started = true;
                }
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            if (!started) {
                return 0;
            }
            Logger.debug("DefaultDownloader", "start download");

            int downloadResult;

            URL url = null;
            try {
                url = new URL(params[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return -5;
            }

            String apkFileName = new File(url.getFile()).getName();
            File apkfile = new File(savePath, apkFileName);
            File tempFile = new File(savePath, apkFileName + ".download");

            outputPath = apkfile.getAbsolutePath();

            // A finished file of exactly the expected length is reused with no request; any other
            // length falls through to a new or resumed download.
            if (apkfile.exists() && fileSize == apkfile.length()) {
                publishProgress(fileSize, fileSize);
                downloadResult = 1;
            } else {
                httpClient = AndroidHttpClient.newInstance("DefaultDownloader");
                httpGet = new HttpGet(params[0]);

                long previousFileSize = 0;
                // A temporary file longer than expected is deleted and the download restarts from
                // zero. A shorter one of 3,000,000 bytes asks for "bytes=3000000-". One of exactly
                // fileSize skips the request and is only renamed.
                if (tempFile.exists()) {
                    previousFileSize = tempFile.length();
                    if (previousFileSize > fileSize) {
                        tempFile.delete();
                        previousFileSize = 0;
                    } else if (previousFileSize < fileSize) {
                        httpGet.addHeader("Range", "bytes=" + previousFileSize + "-");
                    }
                }

                publishProgress(previousFileSize, fileSize);

                if (previousFileSize != fileSize) {
                    InputStream input;
                    try {
                        httpResponse = httpClient.execute(httpGet);
                        input = httpResponse.getEntity().getContent();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return -7;
                    }

                    RandomAccessFile outputStream = null;
                    try {
                        outputStream = new RandomAccessFile(tempFile, "rw");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return -6;
                    }

                    downloadResult = writeStream(input, outputStream);
                } else {
                    downloadResult = 1;
                }

                if (downloadResult == 1) {
                    // The temporary file takes the final name only after writeStream has confirmed
                    // the full length.
                    tempFile.renameTo(apkfile);
                }
            }

            return downloadResult;
        }

        /**
         * Appends the body to the temporary file and returns 1 only if the file's length then
         * equals fileSize; -6 marks file errors, and -7 marks read errors or a short file. Past
         * the null check, finally closes the client, both streams and the channel on every return.
         */
        private int writeStream(InputStream input, RandomAccessFile out) {
            if (input == null || out == null) {
                return -6;
            }

            byte[] buffer = new byte[bufferSize];
            BufferedInputStream in = new BufferedInputStream(input, bufferSize);
            FileChannel fc = null;
            try {
                try {
                    fc = out.getChannel();
                    // Starting at the current length makes new bytes follow those kept from an
                    // earlier attempt, matching the requested Range offset.
                    fc.position(out.length());
                } catch (IOException e) {
                    e.printStackTrace();
                    return -6;
                }

                while (!cancelled) {
                    int count = 0;
                    try {
                        count = in.read(buffer, 0, bufferSize);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return -7;
                    }

                    if (count == -1) {
                        // Reusing the flag ends the loop the same way a cancel does; the length
                        // check below tells the two apart.
                        cancelled = true;
                        break;
                    }

                    long downloadedSize = 0;
                    try {
                        fc.write(ByteBuffer.wrap(buffer, 0, count));
                        downloadedSize = fc.size();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return -6;
                    }
                    publishProgress(downloadedSize, fileSize);
                }

                try {
                    // Reached on end of stream or on cancel. A stopped download is shorter than
                    // fileSize and gives -7, and the temporary file is kept.
                    if (fileSize != out.length()) {
                        return -7;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return -7;
                }
            } finally {
                httpClient.close();
                httpClient = null;

                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (fc != null) {
                    try {
                        fc.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return 1;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            publishThrottledProgress(values);
        }

        /**
         * Passes progress on at most about once a second. The first call only starts the clock,
         * and calls within 1,000 ms of the last delivered update are dropped, so any single
         * update, the last included, can be skipped.
         */
        protected void publishThrottledProgress(Long... values) {
            if (lastUpdateTime == 0) {
                lastUpdateTime = System.currentTimeMillis();
            }
            long currentTime = System.currentTimeMillis();

            if (currentTime - lastUpdateTime > 1000) {
                if (listener != null) {
                    listener.onProgress(values[0], values[1]);
                }
                lastUpdateTime = currentTime;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleResult(result);
        }

        /**
         * 0 stays silent because onPreExecute already reported the reason; 1 sends the saved path;
         * -7, -6 and -5 each go out with a fixed message.
         */
        protected void handleResult(Integer result) {
            super.onPostExecute(result);

            if (result == 0) {
                return;
            }
            if (result == 1) {
                if (listener != null) {
                    listener.onComplete(outputPath);
                }
            } else if (listener != null) {
                switch (result) {
                    case -7:
                        listener.onError(-7, "网络错误");
                        break;
                    case -6:
                        listener.onError(-6, "文件读写错误");
                        break;
                    case -5:
                        listener.onError(-5, "url错误");
                        break;
                }
            }
        }
    }
}
