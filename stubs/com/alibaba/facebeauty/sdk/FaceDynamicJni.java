// Stand-in for com.alibaba.facebeauty.sdk.FaceDynamicJni, the face-effects engine (a native library
// of the maker's, not fetched): the capture screen's face beautify and face sticker calls. It finds
// no faces, so no sticker model is ever triggered and beautify leaves the frame as it is; model
// loads and weights are accepted and kept; _YUV2RGB really turns the camera's NV21 preview frame
// into the bitmap the preview shows.
package com.alibaba.facebeauty.sdk;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

public class FaceDynamicJni {

    /** Beautify settings: slim and enlarge-eye as 0..1, the others as 0..100; redden colour ABGR. */
    public static class FaceBeautifyParam {
        public float fSlimIntensity;
        public int nBuffingIntensity;
        public int nFullImageWhitenIntensity;
        public float fEnlargeEyeIntensity;
        public int nFaceReddenIntensity;
        public int nFaceReddenABGR;
    }

    /** What one pass found for one face: how many models ran, and which asked for their sound. */
    public static class DynamicResult {
        public int curr_face_dynamic_model_num;
        public int[] sound_stimulate_flag = new int[MAX_MODELS];
    }

    /** A set of the loaded models to be picked from at random. */
    public static class DynamicRandomModel {
        public int[] select_face_model_idx;
        public int selecet_face_model_num;
    }

    private static final int MAX_MODELS = 16;

    private static boolean initialized;
    private static int width;
    private static int height;
    private static int rotate;
    private static int beautyMode;
    private static FaceBeautifyParam beautyParam;
    private static byte[][] models;
    private static float[] weights;

    /** 1 once set up for frames of this size. */
    public static synchronized int _Initialize(AssetManager assets, String keyDataFile, int frameWidth, int frameHeight) {
        width = frameWidth;
        height = frameHeight;
        initialized = true;
        return 1;
    }

    public static synchronized void _Uninitialize() {
        initialized = false;
        models = null;
        weights = null;
    }

    public static synchronized void _SetRotate(int degrees, int frameWidth, int frameHeight) {
        rotate = degrees;
        width = frameWidth;
        height = frameHeight;
    }

    public static synchronized void _SetFaceBeautyParameter(int mode, FaceBeautifyParam param) {
        beautyMode = mode;
        beautyParam = param;
    }

    /**
     * Keeps the models (none unloads them); 1 when loaded, 0 when not set up or the count does not
     * match.
     */
    public static synchronized int _LoadFaceDynamicModel(byte[][] modelData, int modelCount, DynamicRandomModel[] randomModels,
                                                         int randomModelCount, int randomMode, int mirrored) {
        if (!initialized) {
            return 0;
        }
        if (modelData == null || modelCount == 0) {
            models = null;
            weights = null;
            return 1;
        }
        if (modelData.length < modelCount || modelCount > MAX_MODELS) {
            return 0;
        }
        models = modelData;
        return 1;
    }

    /** 1 when there is a weight for each loaded model. */
    public static synchronized int _SetFaceDynamicWeight(float[] modelWeights, int modelCount) {
        if (models == null || modelWeights == null || modelWeights.length < modelCount) {
            return 0;
        }
        weights = modelWeights;
        return 1;
    }

    /**
     * One preview frame: no face is found, so every result slot reports no model run and the
     * return value holds no face state (0).
     */
    public static synchronized int _DoFaceDynamicByVideo(byte[] yuv, int frameWidth, int frameHeight, int intervalFrames,
                                                         DynamicResult[] results) {
        if (results != null) {
            for (DynamicResult result : results) {
                if (result != null) {
                    result.curr_face_dynamic_model_num = 0;
                    java.util.Arrays.fill(result.sound_stimulate_flag, 0);
                }
            }
        }
        return 0;
    }

    /**
     * NV21 (the camera's preview format) to the bitmap, through rgb (3 bytes a pixel) as the
     * engine does; 1 when converted.
     */
    public static int _YUV2RGB(Bitmap bitmap, byte[] rgb, byte[] yuv, int frameWidth, int frameHeight) {
        int frameSize = frameWidth * frameHeight;
        if (bitmap == null || yuv == null || yuv.length < frameSize * 3 / 2) {
            return 0;
        }
        int[] pixels = new int[frameSize];
        for (int j = 0; j < frameHeight; j++) {
            int uvp = frameSize + (j >> 1) * frameWidth;
            int u = 0;
            int v = 0;
            for (int i = 0; i < frameWidth; i++) {
                int index = j * frameWidth + i;
                int y = (0xff & yuv[index]) - 16;
                if (y < 0) {
                    y = 0;
                }
                if ((i & 1) == 0) {
                    v = (0xff & yuv[uvp++]) - 128;
                    u = (0xff & yuv[uvp++]) - 128;
                }
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                pixels[index] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
                if (rgb != null && rgb.length >= (index + 1) * 3) {
                    rgb[index * 3] = (byte) (pixels[index] >> 16);
                    rgb[index * 3 + 1] = (byte) (pixels[index] >> 8);
                    rgb[index * 3 + 2] = (byte) pixels[index];
                }
            }
        }
        int w = Math.min(frameWidth, bitmap.getWidth());
        int h = Math.min(frameHeight, bitmap.getHeight());
        bitmap.setPixels(pixels, 0, frameWidth, 0, 0, w, h);
        return 1;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 262143 ? 262143 : value);
    }
}
