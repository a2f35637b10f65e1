package com.alibaba.android.babylon.graphic;

import java.nio.ByteBuffer;

/**
 * The native filter engine: it draws an input texture through the filter mapped into it (see
 * LWGLFilterObject.nativeMapbuffer, which takes this engine's token) into the output of the
 * current GL context. Like the filter objects, it is implemented in the native library; the
 * token names the native engine.
 */
public class LWGLEngine extends AbsNativeObject {

    /**
     * The handle of the native engine, given to the filters that map themselves into it.
     */
    public long getToken() {
        return mToken;
    }

    /** Creates the native engine in the current GL context. */
    public native int nativeInitial();

    public native int nativeDestroy();

    /** Builds the drawing pipeline for the input, output and filter set so far. */
    public native int nativeAttach();

    /** Takes the pipeline apart so another filter can be mapped in. */
    public native int nativeDetach();

    public native void setInputSource(int texture, int width, int height);

    public native void setOutputSource(int width, int height);

    /** A LWGLHelper.RotationMode value. */
    public native void setRotation(int rotation);

    /** A LWGLHelper.ScaleType value. */
    public native void setScaleType(int scaleType);

    public native void onSurfaceCreated();

    public native void onSurfaceChanged(int width, int height);

    public native void onDrawFrame();

    /** The last drawn frame as RGBA bytes of the given size; null when nothing was drawn. */
    public native ByteBuffer renderToByteBuffer(LWGLHelper.Size size);
}
