/*
 * Abstract SurfaceView base for camera previews. It registers itself as its own SurfaceHolder
 * callback at construction and holds the camera, helper, listener and recording state that
 * subclasses share. setCamera only stores the camera and does not open or start a preview.
 */
package com.alibaba.android.babylon.widget.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import unnamed.CameraHelper;

public abstract class BaseCameraPreview extends SurfaceView implements SurfaceHolder.Callback{

	protected Context context;
	protected CameraHelper cameraHelper;
	protected boolean ready = true;
	protected SurfaceHolder holder;
	
	protected Camera camera;
	
	protected OnCameraListener cameraListener;

	private Handler handler = new Handler();

	protected boolean recording = false;
	
	public BaseCameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHolder(context);
	}
	
	@SuppressWarnings("deprecation")
	private void initHolder(Context context) {
		this.context = context;
		cameraHelper = new CameraHelper();			
		holder = getHolder();		
		holder.addCallback(this);
		// Push-buffer surfaces are required for camera preview on old Android versions; newer
		// versions ignore this deprecated call.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Keeps the display awake while this surface is visible.
		holder.setKeepScreenOn(true);
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
	}
	
	public void setIsRecording(boolean isRecording) {
	}
	
	public String getPicturePath() {
		return "";
	}

	public void setOnCameraListener(OnCameraListener listener) {
		cameraListener = listener;
	}

    private boolean flag = false;

	public static interface OnCameraListener {
	}
}
