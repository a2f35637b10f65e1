package org.webrtc.videoengine;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Makes the views that the call engine renders video into.
 */
public class ViERenderer {

    /**
     * A view for the other side's video: an OpenGL ES 2.0 view where the device has it (so a
     * filter can be applied), else a plain SurfaceView.
     */
    public static SurfaceView CreateRemoteRender(Context context) {
        if (ViEAndroidGLES20.IsSupported(context)) {
            return new ViEAndroidGLES20(context);
        }
        return new SurfaceView(context);
    }
}
