/*
 * Downloads one URL to a file on a background thread using an Apache HttpClient GET, and reports
 * each stage to an optional DownloadListener2. FileDownloaderTask holds the client, the listener
 * and the length-check setting. On the first startDownload it hands them to a single
 * DownloadThread, which it keeps for later cancel calls. The thread checks the status and entity,
 * sends onHeaders, wraps the body in TransportMetricInputStream and then in ChecksumVerifier's
 * stream, and copies it to destDir/destFileName while sending whole-percent progress. Each failure
 * becomes a DownloaderError plus a NetWorkCause on the metric; after cleanup the listener gets
 * onCancel, onError or onSuccess.
 */
package com.alibaba.android.babylon.common.file;

import com.selrovel.sdk.android.lwut.FlushedInputStream;
import com.selrovel.sdk.android.lwut.LWSdkCustomUT;
import com.selrovel.sdk.android.lwut.NetWorkCause;
import com.selrovel.sdk.android.lwut.UTHttpTransportMetric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import unnamed.ChecksumVerifier;

public class FileDownloaderTask {

    static class DownloadThread extends Thread {
        /**
         * Written by cancel() on the caller's thread and read by the copy loop on this thread;
         * volatile makes the change visible at the next loop check.
         */
        private volatile boolean cancelled = false;
        /**
         * When true, a mismatch between the bytes on disk and the Content-Length fails the
         * download with ErrorInvalidFile; when false the mismatch is ignored.
         */
        private boolean checkLength = false;
        private final String url;
        private final String destDir;
        private final String destFileName;
        private final HttpClient httpClient;
        private DownloadListener2 listener;
        /**
         * Highest whole percent already sent to onProgress, so a callback fires only when the
         * percent rises.
         */
        private int lastProgress = 0; // 0~100

        /**
         * All settings are fixed here, so changing the task's listener or checkLength after the
         * thread exists does not reach it.
         */
        public DownloadThread(HttpClient httpClient, String url, String destDir, String destFileName, boolean checkLength) {
            this.httpClient = httpClient;
            this.url = url;
            this.destDir = destDir;
            this.destFileName = destFileName;
            this.checkLength = checkLength;
        }

        /**
         * Must be called before start for onStart to fire; a null listener is allowed because
         * every callback is guarded.
         */
        public void setListener(DownloadListener2 listener) {
            this.listener = listener;
        }

        /**
         * The final callback runs only after the finally block, so the file is already closed
         * before onSuccess or the delete.
         */
        @Override
        public void run() {
            DownloaderError error = null;
            File destFile = null;
            InputStream input = null;
            FileOutputStream cache = null;
            // Collects status code, content length and error cause; it is sent once on every
            // path, by the finally block or by closing input.
            final UTHttpTransportMetric metric = new UTHttpTransportMetric(this.url);
            // listener - onStart
            if (listener != null) {
                listener.onStart();
            }
            try {
                HttpGet httpGet = new HttpGet(this.url);
                HttpResponse response = httpClient.execute(httpGet);

                // Recorded before the status check so that non-200 responses still appear in the
                // reported metric.
                metric.httpStatusCode = response.getStatusLine().getStatusCode();

                int statusCode = response.getStatusLine().getStatusCode();
                // Any status other than 200, including 206, fails with ErrorServer; a 404 gives
                // getAssistantErrorCode() == 404.
                if (statusCode != HttpStatus.SC_OK) {
                    DownloaderError error2 = new DownloaderError(DownloaderError.ErrorServer, null);
                    error2.mAssistErrorCode = statusCode;
                    throw error2;
                }
                HttpEntity entity = response.getEntity();
                if (null == entity) {
                    throw new DownloaderError(DownloaderError.ErrorEmptyContent,
                            null);
                }

                // Negative when the server sends no length; then every computed percent is
                // negative, so only the initial onProgress(0, 0) fires and the length comparison
                // below cannot match.
                long lengthTotal = entity.getContentLength();
                metric.receiveContentLength = lengthTotal;
                String contentType = null;
                Header contentHeader = entity.getContentType();
                if (contentHeader != null) {
                    contentType = contentHeader.getValue();
                }
                // listener - onHeader
                if (listener != null) {
                    listener.onHeaders(lengthTotal, contentType);
                }

                InputStream content = entity.getContent();
                if (null == content) {
                    throw new DownloaderError(DownloaderError.ErrorEmptyContent,
                            null);
                }
                // The metric stream is the inner layer; once input is set, the finally block
                // leaves sending the metric to closing input.
                InputStream inputWrap = new TransportMetricInputStream(content, metric);
                input = ChecksumVerifier.getInstance().wrapStream(url, response, inputWrap);

                byte[] buf = new byte[2048];
                destFile = new File(this.destDir, this.destFileName);
                // Truncates any existing file with this name; a missing directory throws
                // FileNotFoundException, which ends as ErrorIO.
                cache = new FileOutputStream(destFile);
                int lengthCount = 0;
                int len = 0;
                lastProgress = 0;
                //listener - onProgress(0, 0)
                if (listener != null) {
                    listener.onProgress(lastProgress, lengthCount);
                }
                // cancelled is checked only between reads, so a blocked read finishes first; a
                // cancelled loop exits without an exception, and any error the checks below raise
                // is then overridden by the cancel branch.
                while (!cancelled && (len = input.read(buf)) != -1) {
                    cache.write(buf, 0, len);
                    lengthCount += len;
                    // Equality is tested first so that a complete download reports exactly 100;
                    // for example, lengthTotal 5000 and lengthCount 2048 give 40.96, which is cast
                    // to 40.
                    double p = (lengthCount == lengthTotal) ? 100.0 : (lengthCount * 100.0 / lengthTotal);
                    if ((int) p > lastProgress) {
                        lastProgress = (int) p;
                        //listener - onProgress
                        if (listener != null) {
                            listener.onProgress(lastProgress, lengthCount);
                        }
                    }
                }
                // 检查发现问题,抛出异常
                ChecksumVerifier.getInstance().verify(url);
                // FileOutputStream has no buffer of its own, so destFile.length() already counts
                // every written byte before flush or close.
                boolean lengthPass = verifyLength(destFile, lengthTotal);
                if (!lengthPass && checkLength) {
                    throw new DownloaderError(DownloaderError.ErrorInvalidFile, new Throwable("invalid zip file length "));
                }
                cache.flush();
            } catch (ClientProtocolException e) {
                metric.setNetWorkCause(NetWorkCause.connect_error_limited);
                error = new DownloaderError(DownloaderError.ErrorIO, e);
            } catch (IOException e) {
                metric.setNetWorkCause(NetWorkCause.connect_error_limited);
                error = new DownloaderError(DownloaderError.ErrorIO, e);
            } catch (DownloaderError e) {
                metric.setNetWorkCause(NetWorkCause.other_error);
                error = e;
            } catch (Throwable e) {
                metric.setNetWorkCause(NetWorkCause.other_error);
                error = new DownloaderError(DownloaderError.ErrorUnkown, e);
            } finally {
                // Runs on every path, so the verifier keeps no state for this URL once the
                // download ends.
                ChecksumVerifier.getInstance().clearUrl(url);
                // When input was opened, TransportMetricInputStream.close sends the metric
                // instead, so this covers only failures before the body stream existed.
                if (null == input) {
                    LWSdkCustomUT.networkEvent(metric);
                }
                // Close failures are only printed and change neither error nor the final callback.
                if (null != cache) {
                    try {
                        cache.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (null != input) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // listener - onFinish/onCancel
            boolean shouldDeleteDestFile = false;
            // Both the callbacks and the partial-file delete sit inside this check, so without a
            // listener a failed or cancelled download leaves its file; cancel takes precedence
            // over error.
            if (listener != null) {
                if (cancelled) {
                    shouldDeleteDestFile = true;
                    listener.onCancel(); // onCancel
                } else if (error != null) {
                    shouldDeleteDestFile = true;
                    listener.onError(error);// onError
                } else {
                    listener.onSuccess(this.destDir, this.destFileName);
                }
                if (shouldDeleteDestFile && null != destFile) {
                    destFile.delete();
                }
            }
            lastProgress = 0;
        }

        @Override
        public synchronized void start() {
            super.start();
        }

        /**
         * After the interrupt the flag is set, so the copy loop stops at its next check; repeated
         * calls do nothing.
         */
        public void cancel() {
            if (!cancelled) {
                try {
                    this.interrupt();
                } catch (Throwable ignored) {

                }
                cancelled = true;
            }
        }

        /**
         * For example, 5000 bytes on disk against 5000 gives true, while 4096 against 5000 gives
         * false.
         */
        private boolean verifyLength(File destFile, long totalLength) {
            return destFile.length() == totalLength;
        }
    }

    /**
     * Reads pass through FlushedInputStream with the metric. Close reports the metric before
     * closing the wrapped stream; DownloadThread's finally block reports only when no input was opened.
     */
    public static class TransportMetricInputStream extends FlushedInputStream {
        public TransportMetricInputStream(InputStream inputStream, UTHttpTransportMetric metric) {
            super(inputStream, metric);
        }

        @Override
        public void close() throws IOException {
            // Sending before in.close() means the metric still goes out when closing the wrapped
            // stream throws.
            LWSdkCustomUT.networkEvent(metric);
            in.close();
        }
    }

    /**
     * Every method is called on the download thread, not on the thread that called startDownload.
     */
    public interface DownloadListener2 {
        /**
         * 进入网络请求前回调
         */
        public void onStart();

        /**
         * 下载进度
         *
         * @param progress 进度（0~100，与一前一后的区间对比是避免多次回调）
         */
        public void onProgress(int progress, long length);

        /**
         * 进入网络请求后，响应返回时回调
         *
         * @param length
         * @param contentType
         */
        public void onHeaders(long length, String contentType);

        /**
         * 失败时回调
         *
         * @param error {@link FileDownloaderTask.DownloaderError}
         */
        public void onError(DownloaderError error);

        /**
         * 成功时回调
         *
         * @param destDir          存放的目标文件夹
         * @param destFileFullName 所下载的文件的名字
         */
        public void onSuccess(String destDir, String destFileFullName);

        /**
         * 任务被取消时回调
         */
        public void onCancel();
    }

    /**
     * Thrown and caught inside DownloadThread.run and then passed to onError; errorCode holds one
     * of the Error constants below.
     */
    public static class DownloaderError extends Exception {
        public static final int ErrorEmptyContent = 0;
        public static final int ErrorIO = 1;
        public static final int ErrorServer = 2;
        public static final int ErrorInvalidFile = 3;
        public static final int ErrorUnkown = -1;

        private static final long serialVersionUID = 1L;

        /**
         * Assist code used when no HTTP status applies; run replaces it only for ErrorServer.
         */
        public static final int INVALID_ERROR_CODE = -999;

        private int errorCode = ErrorUnkown;
        /**
         * 当出错为ERROR_SERVER时，mAssistErrorCode表示服务器返回的Http Status Code
         */
        private int mAssistErrorCode = INVALID_ERROR_CODE;

        public DownloaderError(int errorCode, Throwable cause) {
            super(cause);
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public int getAssistantErrorCode() {
            return mAssistErrorCode;
        }
    }

    private DownloadListener2 listener;
    /**
     * Never reset after a download ends, so each task runs at most one download, and later
     * startDownload calls do nothing.
     */
    private DownloadThread downloadThread;
    private HttpClient httpClient;
    private boolean checkLength = false;

    public FileDownloaderTask(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Takes effect only before startDownload, because the thread copies the listener when it is
     * created.
     */
    public void setListener(DownloadListener2 listener) {
        this.listener = listener;
    }

    public void setCheckLength(boolean checkLength) {
        this.checkLength = checkLength;
    }

    public void startDownload(String url, String destDir, String destFileName) {
        if (downloadThread == null) {
            downloadThread = new DownloadThread(this.httpClient, url, destDir, destFileName, checkLength);
            downloadThread.setListener(this.listener);
            downloadThread.start();
        }
    }

    /**
     * Does nothing before startDownload; after that it forwards to the thread, even if the thread
     * has finished.
     */
    public void cancel() {
        if (null != downloadThread) {
            downloadThread.cancel();
        }
    }

}
