/*
 * GLSurfaceView renderer that draws a bitmap through LWGLEngine onto the view's surface. Callers
 * on other threads queue Runnables with runOnDraw or runOnDrawEnd; the GL thread runs the first
 * queue before the engine draws a frame and the second after, so texture work happens where the GL
 * context is current. The input texture and its size stay in fields, so onSurfaceCreated can point
 * a freshly initialised engine at a texture that already exists.
 */
package com.alibaba.android.babylon.graphic;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class LWGLSurfaceRender implements GLSurfaceView.Renderer {
    public static final int NO_IMAGE = -1;
    private int mInputTexture = 0;
    /**
     * Stays -1 until the first setImageBitmap task runs.
     */
    private int mInputWidth = -1;
    private int mInputHeight = -1;
    private int mOutputWidth = 0;
    private int mOutputHeight = 0;
    private int mAddedPadding = 0;
    private Context mContext = null;
    public final Object mSurfaceChangedWaiter = new Object();
    private final LWGLEngine mLWGLEngine;
    private final Queue<Runnable> mRunOnDraw;
    private final Queue<Runnable> mRunOnDrawEnd;

    public LWGLSurfaceRender(Context context) {
        mContext = context;
        mLWGLEngine = new LWGLEngine();
        mRunOnDraw = new LinkedList<Runnable>();
        mRunOnDrawEnd = new LinkedList<Runnable>();
    }

    public LWGLEngine getLWGLEngine() {
        return mLWGLEngine;
    }

    protected int getFrameWidth() {
        return mOutputWidth;
    }

    protected int getFrameHeight() {
        return mOutputHeight;
    }

    protected int getInputTexture() {
        return mInputTexture;
    }

    protected int getInputWidth() {
        return mInputWidth;
    }

    protected int getInputHeight() {
        return mInputHeight;
    }

    /**
     * Runs even when mInputTexture is 0, which glDeleteTextures silently ignores.
     */
    protected void deletInputTexture() {
        int[] textures = {mInputTexture};
        GLES20.glDeleteTextures(1, textures, 0);
        mInputTexture = 0;
    }

    public void deleteImage() {
        // Deferred to the GL thread, where the GL context is current.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                deletInputTexture();
            }
        });
    }

    public void setImageBitmap(final Bitmap bitmap, final boolean recycle) {
        // A null bitmap is ignored and nothing is queued.
        if (bitmap == null) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {

                // Frees the previous texture so replacing the image does not keep the old one
                // alive.
                if (mInputTexture != 0) {
                    deletInputTexture();
                }
                mInputTexture = LWGLHelper.makeBitmapTexture(bitmap);

                if (recycle) {
                    bitmap.recycle();
                }

                mInputWidth = bitmap.getWidth();
                mInputHeight = bitmap.getHeight();

                mLWGLEngine.setInputSource(mInputTexture, mInputWidth, mInputHeight);
                mLWGLEngine.nativeAttach();
            }
        });
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mLWGLEngine.nativeInitial();
        // Nonzero only if a bitmap was set earlier; otherwise the engine gets no input here.
        if (mInputTexture != 0) {
            mLWGLEngine.setInputSource(mInputTexture, mInputWidth, mInputHeight);
        }
        mLWGLEngine.onSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
        mLWGLEngine.setOutputSource(mOutputWidth, mOutputHeight);

        // Scale type and rotation are reset on every surface size change.
        mLWGLEngine.setScaleType(LWGLHelper.ScaleType.CENTER_INSIDE.getValue());
        mLWGLEngine.setRotation(LWGLHelper.RotationMode.Rotate0.getValue());

        mLWGLEngine.onSurfaceChanged(width, height);

    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Queued work runs first, so a bitmap set before this frame is drawn in it.
        runAll(mRunOnDraw);
        mLWGLEngine.onDrawFrame();
        runAll(mRunOnDrawEnd);
    }


    private void runAll(Queue<Runnable> queue) {
        // Locks are reentrant, so a task that enqueues onto the same queue adds to it and is run
        // in this same loop; other threads adding tasks block until the queue is drained.
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

    public void runOnDraw(Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.add(runnable);
        }
    }

    public void runOnDrawEnd(Runnable runnable) {
        synchronized (mRunOnDrawEnd) {
            mRunOnDrawEnd.add(runnable);
        }
    }
}
