package com.alibaba.android.babylon.graphic;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * GL helpers and the constants the filter engine takes: how the input is turned or mirrored,
 * how it is fitted into the output, and output sizes.
 */
public class LWGLHelper {

    /**
     * Turn of the input, in the engine's numbering; the FlipV variants mirror it top to bottom
     * (a bitmap uploaded as a texture is upside down for GL).
     */
    public enum RotationMode {
        Rotate0(0), Rotate90(1), Rotate180(2), Rotate270(3), Rotate0FlipV(4), Rotate0FlipH(5);

        private final int value;

        RotationMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * How the input is fitted into the output, as the ImageView scale types of the same names.
     */
    public enum ScaleType {
        CENTER_INSIDE(0), CENTER_CROP(1), FIT_XY(2);

        private final int value;

        ScaleType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Uploads the bitmap into a new linear-filtered, edge-clamped texture of the current GL
     * context.
     *
     * @return the texture name, 0 when the bitmap is null or recycled
     */
    public static int makeBitmapTexture(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textures[0];
    }
}
