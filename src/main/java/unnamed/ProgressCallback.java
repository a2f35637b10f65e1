/*
 * Receives byte-count progress, optionally with a total, then a success flag.
 */
package unnamed;

public interface ProgressCallback {

    public void onProgress(long bytesWritten);

    public void onProgressWithTotal(long bytesWritten, long totalSize);

    public void onComplete(boolean success);

}
