package com.cyrarex.kakalib.business;

import android.graphics.Point;

import com.cyrarex.kaka.decode.DecodeResult;

/**
 * What the scan controller asks of the screen that shows the camera: frames, the preview's
 * state, and the feedback for a found code. Each call returns whether it was done.
 */
public interface KakaLibPreviewController {

    boolean requestCameraFrame();

    boolean stopCameraFrame();

    boolean restartPreviewMode();

    boolean restartPreviewModeAndRequestOneFrame();

    boolean playScanSuccessSound();

    boolean playLockAnim(DecodeResult result);

    Point getPreviewSize();

    boolean invokeCameraPreviewMethod();
}
