package org.webrtc.videoengine;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * An OpenGL ES 2.0 view that the call engine renders video frames into. It keeps the filter
 * that the engine applies to the frames drawn in it (VideoFilterDefine.FilterType).
 */
public class ViEAndroidGLES20 extends GLSurfaceView implements GLSurfaceView.Renderer {
    private volatile VideoFilterDefine.FilterType filterType = VideoFilterDefine.FilterType.origin;
    private int viewWidth;
    private int viewHeight;

    public ViEAndroidGLES20(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * True when the device offers OpenGL ES 2.0 or later.
     */
    public static boolean IsSupported(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return info != null && info.reqGlEsVersion >= 0x20000;
    }

    /**
     * Sets the filter for the frames drawn from now on and asks for a redraw.
     */
    public void updateFilterType(VideoFilterDefine.FilterType type) {
        if (type == null) {
            type = VideoFilterDefine.FilterType.origin;
        }
        filterType = type;
        requestRender();
    }

    public VideoFilterDefine.FilterType getFilterType() {
        return filterType;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
