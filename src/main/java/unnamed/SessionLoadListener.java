/*
 * Callbacks for a session load: start, progress, finish with seqno and a success flag, retry and
 * cancel.
 */
package unnamed;

public interface SessionLoadListener {
    void onLoadStart();
    void onProgress(int progress);
    void onLoadFinish(int seqno, boolean isSuccess);
    void onRetry();
    void onCancel();
}
