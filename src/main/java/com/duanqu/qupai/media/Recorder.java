/*
 * Contract for a camera recorder that follows the host's resume and pause lifecycle and takes a
 * preview surface, camera control and a RecordListener. It offers camera switching, flashlight
 * control, a recording time cap and preview size queries; startRecord writes to the given file and
 * reports success as a boolean.
 */
package com.duanqu.qupai.media;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.File;

import unnamed.CameraControl;
import unnamed.RecordListener;

public interface Recorder {

	public void onResume(Context context);

	public void onPause();

	public void setSurface(SurfaceHolder holder);

	public void setCamera(CameraControl camera);

	public void setOnRecordListener(RecordListener listener);

	public void setMute(boolean isMute);

	public void switchCamera();

	public boolean canSwitchCamera();

	public boolean isFlashlightOn();

	public boolean isFlashlightSupported();

	public void setFlashlight(boolean isOn);

	public boolean startRecord(File videoFile, int orientation);

	public void pauseRecord();

    void setMaxRecordTimes(int duration);

	public int getCameraOrientation();

	public int getPreviewWidth();

	public int getPreviewHeight();

}
