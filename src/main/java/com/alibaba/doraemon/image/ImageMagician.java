package com.alibaba.doraemon.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.util.Map;

/**
 * The image loader (artifact "IMAGE"): binds images from URLs or local files to views, through a
 * memory cache and a disk cache. Calls that bind views are made on the main thread.
 */
public interface ImageMagician {

    public void setImageDrawable(ImageView imageView, String url, AbsListView lvParent);

    public void setImageDrawable(ImageView imageView, String url, AbsListView lvParent, int displayMode,
            boolean isClearDrawable, boolean isHugePic, Map<String, String> requestParams);

    public void setLocalImageDrawalbe(ImageView imageView, String url, AbsListView lvParent, int displayMode,
            boolean isClearDrawable);

    public void setImageBackground(View view, String url, AbsListView lvParent);

    public void setImageBackground(View view, String url, AbsListView lvParent, int displayMode,
            boolean isClearDrawable, boolean isHugePic, Map<String, String> requestParams);

    public void setLocalImageBackground(View view, String url, AbsListView lvParent, int displayMode,
            boolean isClearDrawable);

    public void setFastScrollEnabled(AbsListView view, boolean enable);

    public void setDecoder(ImageDecoder decoder);

    public boolean hasImageCache(String url);

    public ImageInputStream getImageCache(String url);

    public void removeImageCache(String url);

    public void registerEventListener(ImageEventListener listener);

    public void unregisterEventListener(ImageEventListener listener);

    public void unBindViews();

    public void preDownloadImage(String url, boolean isHugePic, Map<String, String> headers);

    public void cancelPreDownloadImage(String url, boolean mayInterruptIfRunning);

    public void fillImage2Cache(Bitmap bitmap, byte[] image, String url);

    public void fillImage2Cache(Bitmap bitmap, byte[] image, int size, String url);

    public void fillImage2Cache(Bitmap bitmap, byte[] image, String url, int displayMode);

    public void fillImage2Cache(Bitmap bitmap, byte[] image, int size, String url, int displayMode);

    public void fillImage2Cache(String url, String localUrl);

    public void cloneBitmpaInCache(String newUrl, String oldUrl);

    public void cloneBitmpaInCache(String newUrl, String oldUrl, int displayMode);

    public void clearMemoryCache(long maxSize2Keep);

    public void clearMemoryCache(float maxScale);

    public boolean clearDiskCache();

    public ImageMemoryStatus dumpImageMemory();

    public long getImageMemorySize();

    public long getImageBitmapMemorySize();

    public long getImageMaxMemSize();
}
