/*
 * Filters a bitmap offscreen and reads the result back as a new Bitmap. initial sets up the native
 * engine and surface context on the calling thread and records that thread's name. setImageSource
 * uploads the bitmap as a texture and configures and attaches the engine, and setImageFilter loads
 * a filter from assets and maps it onto the engine's token. getBitmap draws one frame and copies
 * the pixels into a fresh Bitmap, but only on the thread recorded by initial. destroy releases the
 * texture, engine and context.
 */
package com.alibaba.android.babylon.graphic;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;

public class LWGLImagePorcess {

    private static final String TAG = "LWGLImagePorcess";
    /*lwgl engine*/
    private LWGLEngine mLWGLEngine;
    /*must be a opengl context*/
    private LWGLSurfaceContext mLWGLSurfaceContext;

    /*current thread name*/
    private String mThreadOwner;
    /*input texture*/
    private int mInputTexture;
    /*last rendered output image*/
    private Bitmap mBitmap;
    /*the input resource's size*/
    private int mInputWidth;
    private int mInputHeight;

    public LWGLImagePorcess() {
        mLWGLEngine = new LWGLEngine();
        mLWGLSurfaceContext = new LWGLSurfaceContext();
    }

    public int initial(int nWidth, int nHeight) {
        mInputWidth = nWidth;
        mInputHeight = nHeight;

        mLWGLEngine.nativeInitial();
        mLWGLSurfaceContext.initial(nWidth, nHeight);
        // getBitmap compares thread names against this value; before initial it is null, so equals
        // returns false and getBitmap returns null.
        mThreadOwner = Thread.currentThread().getName();
        return 0;
    }

    public int destroy() {
        if (mInputTexture != 0) {
            int[] textures = {mInputTexture};
            GLES20.glDeleteTextures(1, textures, 0);
            mInputTexture = 0;
        }
        mLWGLEngine.nativeDestroy();
        mLWGLSurfaceContext.destroy();
        return 0;
    }

    public int setImageSource(Bitmap bitmap) {
        // The old texture is deleted before a new one is made, so repeated calls do not pile up GL
        // textures.
        if (mInputTexture != 0) {
            int[] textures = {mInputTexture};
            GLES20.glDeleteTextures(1, textures, 0);
            mInputTexture = 0;
        }
        mInputTexture = LWGLHelper.makeBitmapTexture(bitmap);

        // Input and output both use the size given to initial, not the bitmap's own size.
        mLWGLEngine.setInputSource(mInputTexture, mInputWidth, mInputHeight);
        mLWGLEngine.setOutputSource(mInputWidth, mInputHeight);
        mLWGLEngine.setRotation(LWGLHelper.RotationMode.Rotate0FlipV.getValue());
        mLWGLEngine.setScaleType(LWGLHelper.ScaleType.CENTER_INSIDE.getValue());

        mLWGLEngine.nativeAttach();

        return 0;
    }

    public int setImageFilter(Context context, String filterName) {
        mLWGLEngine.nativeDetach();
        LWGLFilterObject lwglFilter = LWGLAssetsUtil.getInstance().loadFilterXML(context, filterName);
        lwglFilter.nativeMapbuffer(mLWGLEngine.getToken());
        return 0;
    }

    public Bitmap getBitmap() {
        if (!Thread.currentThread().getName().equals(mThreadOwner)) {
            Log.e(TAG, "getBitmap: This thread does not own the OpenGL context.");
            return null;
        } else {
            // Renders the current input through the filter before reading back.
            mLWGLEngine.onDrawFrame();

            LWGLHelper.Size size = new LWGLHelper.Size(mInputWidth, mInputHeight);
            ByteBuffer byteBuffer = mLWGLEngine.renderToByteBuffer(size);
            if (byteBuffer != null) {
                // ARGB_8888 takes 4 bytes per pixel, so the buffer must hold at least
                // width*height*4 bytes, e.g. 100x50 needs 20000. Each call makes a new Bitmap and
                // replaces mBitmap.
                mBitmap = Bitmap.createBitmap(mInputWidth, mInputHeight, Bitmap.Config.ARGB_8888);
                mBitmap.copyPixelsFromBuffer(byteBuffer);
                return mBitmap;
            } else {
                return null;
            }
        }
    }
}
