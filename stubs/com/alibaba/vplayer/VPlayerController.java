// Stand-in for the video player library's class com.alibaba.vplayer.VPlayerController (the maker's
// library, not fetched; it decodes with native code, which cannot run here). loadLibrary answers
// false, so the program uses no VPlayerController; the members below are the ones it would call.
package com.alibaba.vplayer;

import android.view.Surface;

import unnamed.OnPlayerPreparedListener;
import unnamed.OnPlayerReleasedListener;
import unnamed.OnPlayerSizeChangedListener;

public class VPlayerController {

    /** Whether the native player could be loaded: it cannot here. */
    public static boolean loadLibrary() {
        return false;
    }

    public VPlayerController() {
        throw new UnsupportedOperationException("the native video player is not available");
    }

    public void setOnPreparedListener(OnPlayerReleasedListener listener) {
    }

    public void setOnCompletionListener(OnPlayerPreparedListener listener) {
    }

    public void setOnErrorListener(OnPlayerSizeChangedListener listener) {
    }

    public void setDataSource(String path) {
    }

    public void render(Surface surface) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void release() {
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }
}
