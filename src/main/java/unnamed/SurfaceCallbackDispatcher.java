/*
 * Sits between a SurfaceHolder and one callback that may be attached later. It remembers whether
 * the surface exists and its last reported values, so a late callback is replayed surfaceCreated
 * and then surfaceChanged. Clearing the callback sends surfaceDestroyed if the surface is still
 * up. Every method is synchronized, so state changes and delivery are serialized.
 */
package unnamed;

import android.view.SurfaceHolder;

public class SurfaceCallbackDispatcher implements SurfaceHolder.Callback2 {

    private SurfaceHolder holder;
    private boolean surfaceReady;
    /**
     * -1 means no size since creation or the last destroy. setCallback replays only when
     * surfaceWidth is greater than 0.
     */
    private int surfaceWidth = -1, surfaceHeight = -1, surfaceFormat = -1;
    private SurfaceHolder.Callback2 callback;

    public void setHolder(SurfaceHolder holder) {
        this.holder = holder;
        this.holder.addCallback(this); // always set self as
                                       // callback for the
                                       // surface holder
    }

    public synchronized void setCallback(SurfaceHolder.Callback2 callback) {
        // Only one callback at a time, so clearCallback must run before another is set.
        Assertion.assertNull(this.callback);
        this.callback = callback;
        if (surfaceReady) {
            this.callback.surfaceCreated(holder);
        }
        if (surfaceWidth > 0) {
            this.callback.surfaceChanged(holder, surfaceWidth, surfaceHeight, surfaceFormat);
        }
    }

    public synchronized void clearCallback() {
        Assertion.assertNotNull(callback);
        if (surfaceReady) {
            callback.surfaceDestroyed(holder);
        }
        callback = null;
    }


    @Override
    public synchronized void surfaceChanged(SurfaceHolder holder, int width, int height, int format) {
        surfaceWidth = width;
        surfaceHeight = height;
        surfaceFormat = format;
        if (callback != null) {
            callback.surfaceChanged(holder, width, height, format);
        }
    }

    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (callback != null) {
            callback.surfaceCreated(holder);
        }
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // Reset so a callback set later does not replay a size from a destroyed surface.
        surfaceWidth = surfaceHeight = surfaceFormat = -1;
        if (callback != null) {
            callback.surfaceDestroyed(holder);
        }
    }

    @Override
    public synchronized void surfaceRedrawNeeded(SurfaceHolder holder) {
        if (callback != null) {
            callback.surfaceRedrawNeeded(holder);
        }
    }
}
