package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a patch package into a folder on a background thread and reports progress (in
 * percent of the expected size), errors and the path of the finished file.
 */
public class PatchDownloader {

    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_HTTP = 2;
    public static final int ERROR_SIZE = 3;

    /**
     * Progress and result of one download; called on the download thread.
     */
    public interface Callback {
        void onProgress(int process);

        void onError(int errorCode, String errorMsg);

        void onFinished(String apkPath);
    }

    private static final String TAG = "PatchDownloader";
    private static final int TIMEOUT = 30 * 1000;

    private final Context context;
    private Callback callback;

    public PatchDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Downloads url into dir, under the last path segment of the url; size is the expected length
     * in bytes (0 or less: not checked).
     */
    public void download(final String url, final String dir, final int size) {
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                downloadNow(url, dir, size);
            }
        });
    }

    private void downloadNow(String url, String dir, int size) {
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = "patch_" + System.currentTimeMillis() + ".apk";
        }
        File target = new File(dir, name);
        File partial = new File(dir, name + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                fail(ERROR_HTTP, "http status " + code);
                return;
            }
            in = new BufferedInputStream(conn.getInputStream());
            out = new FileOutputStream(partial);
            byte[] buffer = new byte[8192];
            long total = 0;
            int lastPercent = -1;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                total += read;
                if (size > 0 && callback != null) {
                    int percent = (int) Math.min(100, total * 100 / size);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        callback.onProgress(percent);
                    }
                }
            }
            out.close();
            out = null;
            if (size > 0 && total != size) {
                partial.delete();
                fail(ERROR_SIZE, "expected " + size + " bytes, got " + total);
                return;
            }
            if (target.exists()) {
                target.delete();
            }
            if (!partial.renameTo(target)) {
                fail(ERROR_NETWORK, "cannot move " + partial);
                return;
            }
            if (callback != null) {
                callback.onFinished(target.getAbsolutePath());
            }
        } catch (IOException e) {
            Logger2.error(TAG, "download " + url, e);
            partial.delete();
            fail(ERROR_NETWORK, e.getMessage());
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void fail(int code, String message) {
        if (callback != null) {
            callback.onError(code, message);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
