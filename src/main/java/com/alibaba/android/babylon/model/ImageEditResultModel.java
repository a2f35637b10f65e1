/*
 * Result of an image edit: a background image file, an optional background audio URL, and a list
 * of GIF overlays. Each overlay records its size, rotation angle, position and source URL.
 */
package com.alibaba.android.babylon.model;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageEditResultModel implements Serializable {

    public String       mBgAudioUrl;
    public File         mBgImageFile;
    public List<ImageEditGifModel> mImageEditGifList = new ArrayList<ImageEditGifModel>();

    public static class ImageEditGifModel implements Serializable {
        public int          mHeight;
        public int          mWidth;
        public int          mAngle;
        public int          mPositionX;
        public int          mPositionY;
        public String       mGifUrl;
    }
}
