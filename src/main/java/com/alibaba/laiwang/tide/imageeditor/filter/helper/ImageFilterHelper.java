package com.alibaba.laiwang.tide.imageeditor.filter.helper;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import unnamed.VignetteParams;

/**
 * The editor's filters: index 0 the original, 8 grayscale, 1 to 7 a colour tone with a vignette.
 * On screen (a renderer's helper) it draws the loaded bitmap as a textured quad in the current GL
 * context; off screen (the default) applyFilter works on the bitmap's pixels and returns a new
 * bitmap, leaving the source as it is.
 */
public class ImageFilterHelper {

    /** Colour tone per filter index 1 to 7: a 4x5 matrix over r, g, b, a plus offset. */
    private static final float[][] TONES = {
            null,
            // 1 美颜: brighter and softer
            { 1.1f, 0, 0, 0, 12, 0, 1.1f, 0, 0, 12, 0, 0, 1.1f, 0, 12, 0, 0, 0, 1, 0 },
            // 2 怀旧: sepia
            { 0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0 },
            // 3 胶片: more contrast, a cool cast
            { 1.2f, 0, 0, 0, -30, 0, 1.25f, 0, 0, -25, 0, 0, 1.3f, 0, -20, 0, 0, 0, 1, 0 },
            // 4 日出: warm
            { 1.15f, 0, 0, 0, 10, 0, 1.05f, 0, 0, 5, 0, 0, 0.85f, 0, 0, 0, 0, 0, 1, 0 },
            // 5 优雅: contrast and a little saturation
            { 1.35f, -0.1f, -0.05f, 0, -25, -0.05f, 1.3f, -0.05f, 0, -25, -0.05f, -0.1f, 1.35f, 0, -25, 0, 0, 0, 1, 0 },
            // 6 艳丽: saturated
            { 1.48f, -0.43f, -0.05f, 0, 0, -0.12f, 1.33f, -0.21f, 0, 0, -0.12f, -0.43f, 1.55f, 0, 0, 0, 0, 0, 1, 0 },
            // 7 LOMO: strong contrast and saturation
            { 1.6f, -0.2f, -0.1f, 0, -45, -0.1f, 1.5f, -0.1f, 0, -45, -0.1f, -0.2f, 1.6f, 0, -45, 0, 0, 0, 1, 0 },
    };

    /** Vignette start and end per filter index 1 to 7, as the on-screen renderer draws them. */
    private static final float[][] VIGNETTES = {
            null, { 0.4f, 1.2f }, { 0.4f, 1.2f }, { 0.4f, 1.0f }, { 0.4f, 1.2f }, { 0.6f, 1.1f }, { 0.5f, 1.1f },
            { 0.1f, 0.95f },
    };

    private static final String VERTEX_SHADER = "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";

    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform int uGray;\n"
            + "void main() {\n"
            + "  vec4 c = texture2D(uTexture, vTexCoord);\n"
            + "  if (uGray == 1) {\n"
            + "    float l = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n"
            + "    c = vec4(l, l, l, c.a);\n"
            + "  }\n"
            + "  gl_FragColor = c;\n"
            + "}\n";

    /** A full-viewport quad as a triangle strip: x, y, then s, t with the bitmap's top at t = 0. */
    private static final float[] QUAD = { -1f, -1f, 0f, 1f, 1f, -1f, 1f, 1f, -1f, 1f, 0f, 0f, 1f, 1f, 1f, 0f };

    private final boolean offscreen;
    private Bitmap bitmap;
    private int program;
    private int texture;
    private FloatBuffer quad;

    public ImageFilterHelper() {
        this(true);
    }

    public ImageFilterHelper(boolean offscreen) {
        this.offscreen = offscreen;
    }

    /**
     * Starts a filtering session; an off-screen helper keeps nothing from an earlier one.
     */
    public void init() {
        bitmap = null;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Returns a new bitmap with the filter at index applied, or the source itself for index 0.
     * Throws when no bitmap is set or it is recycled.
     */
    public Bitmap applyFilter(int index) {
        if (bitmap == null || bitmap.isRecycled()) {
            throw new IllegalStateException("no bitmap to filter");
        }
        if (index == 0) {
            return bitmap;
        }
        return filtered(bitmap, index, vignette(index));
    }

    /**
     * Runs on the GL thread: uploads the bitmap as the texture drawn by the prepare methods.
     */
    public void loadBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (offscreen || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (texture != 0) {
            GLES20.glDeleteTextures(1, new int[] { texture }, 0);
        }
        texture = upload(bitmap);
    }

    public void prepareOriginal() {
        prepare(texture, false);
    }

    public void prepareGrayscale() {
        prepare(texture, true);
    }

    /**
     * Uploads the bitmap with the filter applied and binds it; the caller deletes the returned
     * texture after its draw.
     */
    public int prepareFilter(int index, VignetteParams params) {
        if (bitmap == null || bitmap.isRecycled()) {
            prepare(texture, false);
            return 0;
        }
        float[] v = params == null ? null : new float[] { params.getVignetteStart(), params.getVignetteEnd() };
        Bitmap frame = filtered(bitmap, index, v);
        int id = upload(frame);
        frame.recycle();
        prepare(id, false);
        return id;
    }

    /**
     * Drops the bitmap and, on screen, the GL objects (call it on the GL thread then).
     */
    public void release() {
        if (!offscreen) {
            if (texture != 0) {
                GLES20.glDeleteTextures(1, new int[] { texture }, 0);
            }
            if (program != 0) {
                GLES20.glDeleteProgram(program);
            }
        }
        texture = 0;
        program = 0;
        bitmap = null;
    }

    private static float[] vignette(int index) {
        return index > 0 && index < VIGNETTES.length ? VIGNETTES[index] : null;
    }

    /** The filter computed on the pixels: the tone (or grayscale for 8), then the vignette. */
    private static Bitmap filtered(Bitmap source, int index, float[] vignette) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        float[] m = index > 0 && index < TONES.length ? TONES[index] : null;
        float cx = w / 2f;
        float cy = h / 2f;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = pixels[y * w + x];
                int a = p >>> 24;
                float r = (p >> 16) & 0xff;
                float g = (p >> 8) & 0xff;
                float b = p & 0xff;
                if (index == 8) {
                    r = g = b = 0.299f * r + 0.587f * g + 0.114f * b;
                } else if (m != null) {
                    float nr = m[0] * r + m[1] * g + m[2] * b + m[4];
                    float ng = m[5] * r + m[6] * g + m[7] * b + m[9];
                    float nb = m[10] * r + m[11] * g + m[12] * b + m[14];
                    r = nr;
                    g = ng;
                    b = nb;
                }
                if (vignette != null) {
                    // Distance from the centre in texture coordinates, as the shaders measure it.
                    float dx = (x + 0.5f - cx) / w;
                    float dy = (y + 0.5f - cy) / h;
                    float k = 1f - smoothstep(vignette[0], vignette[1], (float) Math.sqrt(dx * dx + dy * dy));
                    r *= k;
                    g *= k;
                    b *= k;
                }
                pixels[y * w + x] = (a << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    private static float smoothstep(float edge0, float edge1, float x) {
        float t = Math.max(0f, Math.min(1f, (x - edge0) / (edge1 - edge0)));
        return t * t * (3f - 2f * t);
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }

    private static int upload(Bitmap image) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, image, 0);
        return ids[0];
    }

    /** Binds the program, the quad and the texture for the caller's draw of four strip vertices. */
    private void prepare(int textureId, boolean gray) {
        if (program == 0) {
            program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
            GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
            GLES20.glLinkProgram(program);
            quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            quad.put(QUAD).position(0);
        }
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        quad.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uGray"), gray ? 1 : 0);
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
