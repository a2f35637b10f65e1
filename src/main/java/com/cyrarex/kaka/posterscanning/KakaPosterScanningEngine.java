/*
 * Turns a JPEG byte stream into a poster feature code, returned as Base64 text, by calling into a
 * native library. The static block loads that library once, when the class is first used.
 * getPosterFeature calls the native imgTest with a fixed scratch buffer and copies out as many
 * bytes as it reports. Those bytes are then encoded. A link failure is logged and gives an empty
 * string instead of an exception.
 */
package com.cyrarex.kaka.posterscanning;

import android.text.TextUtils;
import android.util.Base64;

import com.cyrarex.kakalib.util.KakaLibLog;

public final class KakaPosterScanningEngine {
    private static final String TAG = "KakaPosterScanningEngine";

    native private static int initAr();

    native private static int destroyAr();

    native private static int imgTest(byte[] stream, int width, int height, byte[] feature);

    static {
        try {
            System.loadLibrary("PosterScanning");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            KakaLibLog.Logd("cm_", "failed to load static lib poster scanning");
        }
    }

    /**
     * 海报识别解析jpg流获取图片特征码
     *
     * @param jpgstream
     * @param imgWidth
     * @param imgHeight
     * @return 海报特征码
     */

    public static String getPosterFeature(byte[] jpgstream, int imgWidth, int imgHeight) {
        String feature = "";
        // Null or empty input returns the empty string before any native call is made.
        if (null == jpgstream || jpgstream.length < 1) {
            return feature;
        }
        long time = System.currentTimeMillis();
        byte[] test = new byte[9216];
        try {
            int size = imgTest(jpgstream, imgWidth, imgHeight, test);
            // A negative size from the native call gives a zero-length array, and the copy loop
            // runs zero times. For example, a size of -1 produces an empty result and takes the
            // failure-log branch.
            byte[] result = new byte[Math.max(size, 0)];
            // Copies only the first size bytes the native call filled in test.
            for (int i = 0; i < size; ++i) {
                result[i] = test[i];
            }
            // Base64.DEFAULT inserts a line break every 76 output characters and ends with a
            // newline, so callers get multi-line text for long features.
            feature = Base64.encodeToString(result, Base64.DEFAULT);
            time = System.currentTimeMillis() - time;
            if (!TextUtils.isEmpty(feature) && feature.length() > 0) {
                KakaLibLog.Logi(TAG, "getPosterFeature解析海报特征码成功" + "time=" + time + "----" + feature);
            } else {
                KakaLibLog.Logi(TAG, "getPosterFeature解析海报特征码失败，" + "time" + time);
            }
            return feature;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            KakaLibLog.Logd("cm_", "failed to load static lib poster scanning");
        }
        return feature;
    }
}
