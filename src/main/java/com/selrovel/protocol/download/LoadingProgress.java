/*
 * Receives each fragment's end offset and the download's last byte index.
 */
package com.selrovel.protocol.download;

public interface LoadingProgress {

    public void onProgressing(String id, int fragEnd, int fragTotal);

}
