/*
 * Defines the callback for download progress, the saved file's path and coded errors.
 */
package unnamed;

public interface Downloader {

    interface DownloadCallback {
        void onProgress(long finished, long total);
        void onComplete(String path);
        void onError(int errorCode, String errorMessage);
    }
}
