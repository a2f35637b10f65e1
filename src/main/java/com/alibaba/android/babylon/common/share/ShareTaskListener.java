package com.alibaba.android.babylon.common.share;

/**
 * Told how a share to a channel ended (ShareListenerRegistry calls it once and forgets it).
 */
public interface ShareTaskListener {

    /**
     * @param shareKey the key the share was registered under
     * @param passback what the share returns to its starter (for a chat share, the count sent)
     */
    void onSuccess(String shareKey, String passback);

    void onFailed();
}
