/*
 * Loads the three native libraries once, when the class initializes, and records whether all of
 * them loaded. initCheck reports that result.
 */
package com.duanqu.qupai.media;

import android.content.Context;
import android.util.Log;

public class LibraryLoader {
    private static final String TAG = "Media";

    private static boolean _Loaded = false;

    static {
        try {
            System.loadLibrary("imageprocess");
            System.loadLibrary("ffmpeg");
            System.loadLibrary("qupai-media-jni");

            _Loaded = true;
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "unable to load native library", e);
        }
    }
    /**
     * The context argument is not used.
     */
    public static boolean initCheck(Context context) {
        return _Loaded;
    }

    public static boolean initCheck() {
        return initCheck(null);
    }

}
