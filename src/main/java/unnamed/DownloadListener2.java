/*
 * Callback receiving downloaded bytes, a header map and a token.
 */
package unnamed;

import java.util.Map;

public interface DownloadListener2 {
    void onDownloaded(byte[] cont,
                      Map<String, String> headers, int token);
}
