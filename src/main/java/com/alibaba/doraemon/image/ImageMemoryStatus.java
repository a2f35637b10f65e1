package com.alibaba.doraemon.image;

import android.view.View;

import java.util.List;

/**
 * What the image loader holds in memory: decoded bitmaps (with the views and activities showing
 * them) and encoded image bytes.
 */
public class ImageMemoryStatus {

    public static class BitmapStatus {
        public String mUrl;

        public int mDisplayMode;

        public long mSize;

        public List<View> mViews;

        public List<String> mActivitys;
    }

    public static class ImageBytesStatus {
        public String mUrl;

        public long mSize;
    }

    public List<BitmapStatus> mBitmapStatus;

    public long mBitmapsSize;

    public List<ImageBytesStatus> mImageBytesStatus;

    public long mImageBytesSize;
}
