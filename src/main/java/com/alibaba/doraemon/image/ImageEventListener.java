package com.alibaba.doraemon.image;

import android.view.View;

/**
 * Hears what the image loader does for each view: the steps of loading (event codes), errors,
 * download progress in percent, and the memory cache overflowing.
 */
public interface ImageEventListener {

    public void onImageProcessListener(int event, View view, String requestKey, long size);

    public void onError(int code, String message, String imageURI, View view);

    public void onDownloadProgressListener(View view, int progress, String requestKey);

    public void onMemoryOverflow(long maxMemorySize, long currentMemorySize, String[] extraInfo);
}
