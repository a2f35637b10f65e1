package unnamed;

/**
 * Told whether a patch download ended well.
 */
public interface DownloadResult {
    void onSuccess();

    void onFail();
}
