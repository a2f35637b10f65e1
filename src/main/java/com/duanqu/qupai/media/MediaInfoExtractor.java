/*
 * Reads metadata from a media source through native code. load opens a URI, after which the title
 * and embedded images can be fetched by index, and release frees the native object.
 */
package com.duanqu.qupai.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.duanqu.jni.ANativeObject;

import unnamed.aru;

public class MediaInfoExtractor
        extends ANativeObject {

    static private final String TAG = "MediaInfo";

    public MediaInfoExtractor() {
        _initialize();
    }

    public boolean load(String uri) {
        // Any non-negative native result counts as success.
        return _load(uri) >= 0;
    }

    public String getTitle() {
        return _getTitle();
    }

    public Bitmap readImage(int i) {
        final int size = _getImageSize(i);
        Bitmap retval = null;

        // A negative size gives null; otherwise the bytes go into a buffer of exactly that size,
        // and they are decoded only if the native read returns that same count, else the mismatch
        // is logged and null is returned.
        if(size >= 0) {
            final byte[] buf = new byte[size];

            final int r_size = _readImage(i, buf);

            if(r_size != size) {
                aru.e(TAG, "image size mismatch");
            } else {
                retval = BitmapFactory.decodeByteArray(buf, 0, buf.length);
            }
        }

        return retval;
    }

    public void release() {
        _release();
    }

    private native void _initialize();

    private native int _load(String uri);

    private native String _getTitle();

    private native int _getImageSize(int i);

    private native int _readImage(int i, byte[]  buf);

    private native void _release();
}
