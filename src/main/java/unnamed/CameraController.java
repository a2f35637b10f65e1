/*
 * Owns at most one android.hardware.Camera, chosen by cameraId. On open it configures preview
 * size, focus area, frame rate, focus mode, flash mode and display orientation. A lock object
 * guards the camera and callback fields, and most queries return false or null when no camera is
 * open. switchCamera advances the id and fires the stored SwitchCallback once, then clears it, so
 * only a new open registers the next one. Cached values such as preview size and orientation are
 * valid only after a successful open.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;

import java.util.Arrays;

public class CameraController {

	public interface SwitchCallback {
		public void onCameraSwitched(CameraController control);
	}

	public Camera getCamera() {
		synchronized (lock) {
			return camera;
		}
	}

	/**
	 * open fills this object in place, so it reflects the last camera opened.
	 */
	public CameraInfo getCameraInfo() {
		return cameraInfo;
	}

	public int getPreviewWidth() { return previewWidth; }

	public int getPreviewHeight() { return previewHeight; }

	public int getDisplayOrientation() {
		return displayOrientation;
	}

	public boolean isFrontFacing() {
		return frontFacing;
	}

	/**
	 * Every failing step releases the camera, clears the field and returns null, so no
	 * half-configured camera stays held. A non-null result must later be passed to release.
	 */
	public Camera open(SwitchCallback callback) {
		synchronized (lock) {
			camera = CameraParamUtils.openCamera(cameraId);

			if (camera != null) {

				try {
					Camera.getCameraInfo(cameraId, cameraInfo);

				}catch (Throwable ex) {
					Logger3.errorWithThrowable(TAG, "failed to get cameraInfo", ex);
					camera.release();
					camera = null;
					return null;
				}

				final Camera.Parameters params;

				try {
					params = camera.getParameters();
				}catch (Exception exception) {
					Logger3.errorWithThrowable(TAG, "failed to camera getParameters", exception);
					camera.release();
					camera = null;
					return null;
				}

				// 检测是否有权限访问
				if (!CameraParamUtils.hasPermission(camera)) {
					camera.release();
					camera = null;
					return null;
				}

				// The callback is stored only after the camera passes every check, so a failed
				// open keeps the previous callback.
				this.callback = callback;

				// The preview size is chosen first, so the cached width and height read below come
				// from it.
				applyParameters(params);

				// Camera coordinates run from -1000 to 1000, so this is a small area at the centre
				// of the frame.
				CameraParamUtils.setFocusArea(params, new Rect(-100, -100, 100, 100));
				CameraParamUtils.setClosestFps(params, frameRate);
				CameraParamUtils.setFocusMode(params);
				CameraParamUtils.setFlashMode(params, flashEnabled);

				frontFacing         = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
				this.displayOrientation = CameraParamUtils.getDisplayOrientation(context, cameraInfo);

				// Orientation and preview size are cached before setParameters. If that call
				// fails, the cached values stay but the camera is released.
				camera.setDisplayOrientation(this.displayOrientation);
				previewWidth    = params.getPreviewSize().width;
				previewHeight   = params.getPreviewSize().height;

				try {
					camera.setParameters(params);
				}catch (Throwable throwable) {
					Logger3.errorWithThrowable(TAG, "failed to setup camera", throwable);
					camera.release();
					camera = null;
					return null;
				}

				if (openListener != null)
					openListener.onCameraControlChanged(this);

				return camera;
			}
		}

		return null;
	}

	public void release(Camera camera) {
		synchronized (lock) {
			// Only the exact camera object that open handed out may be released here.
			TestAssertions.assertSame(this.camera, camera);

			camera.release();
			this.camera = null;
		}
	}

	public void setContext(Context context) { this.context = context; }

	public void setCameraId(int id) { cameraId = id; }

	public void switchCamera() {
		SwitchCallback callback;

		synchronized (lock) {
			// The id wraps around. With 2 cameras, id 1 becomes (1+1)%2 = 0.
			cameraId += 1;
			cameraId %= Camera.getNumberOfCameras();
			callback = this.callback;

			this.callback = null;
		}

		// The callback is taken and cleared inside the lock but invoked outside it, so it runs
		// without holding the controller's lock.
		if (callback != null)
			callback.onCameraSwitched(this);
	}

	public int getCameraId() { return cameraId; }

	public void setPreviewSize(int dimen) { previewSize = dimen; }

	public void setFrameRate(int val) { frameRate = val; }

	/**
	 * Picks the smallest supported non-square preview size that is at least previewSize in both
	 * dimensions, and keeps the current size when none qualifies. Example: with previewSize 480,
	 * 640x480 and 1280x720 qualify and 640x480 wins, while 320x240 is excluded.
	 */
	private void applyParameters(Camera.Parameters camera_params) {
		Camera.Size valid_size = null;
		// check requested size

		if (0 == 0) {
			Camera.Size[] size_list = CameraParamUtils.getValidSizes(camera_params, previewSize, previewSize);

			if (size_list.length == 0)
				valid_size = camera_params.getPreviewSize();
			else
				valid_size = size_list[0];
		}

		camera_params.setPreviewSize(valid_size.width, valid_size.height);
	}

	public void setFlashEnabled(boolean enabled) {
		// The flag is stored even with no camera open, so the next open applies it. Errors while
		// applying it to an open camera are only logged.
		flashEnabled = enabled;
		synchronized (lock) {
			if (camera != null) {
				try{
					Camera.Parameters params = camera.getParameters();
					CameraParamUtils.setFlashMode(params, flashEnabled);
					camera.setParameters(params);
				}catch (Throwable ex) {
					Logger2.errorOrFile("COMMON", "open flash light error", ex, true);
				}
			}
		}

	}

	/**
	 * Reports whether any on-capable flash mode is supported, not whether the flash is lit right
	 * now.
	 */
	public boolean isFlashOn() {
		synchronized (lock) {
			if (camera == null)
				return false;
			else {
				Camera.Parameters params = camera.getParameters();
				return CameraParamUtils.hasTorch(params);
			}
		}
	}

	public boolean isAutoFocusSupported() {
		synchronized (lock) {
			if (camera != null) {
				Camera.Parameters params = camera.getParameters();
				if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO))
					return true;
			}

			return false;
		}
	}

	public boolean isZoomSupported() {
		synchronized (lock) {
			if (camera == null)
				return false;
			else {
				Camera.Parameters params = camera.getParameters();
				return params.isZoomSupported();
			}
		}
	}

	public Camera.Parameters getParameters() {
		synchronized (lock) {
			// getCamera takes the same lock again, which Java monitors allow because they are
			// reentrant.
			Camera camera = getCamera();

			if (camera != null) {
				try {
					return camera.getParameters();

				}catch (Exception ex) {
					Logger2.error("CameraControl", ex.getMessage(), ex);
				}
			}

			return null;
		}
	}

	public void setParameters(Camera.Parameters parameters) {
		synchronized (lock) {
			Camera camera = getCamera();

			if (camera != null) {
				try {
					camera.setParameters(parameters);

				}catch (Exception ex) {
					Logger2.error("CameraControl", ex.getMessage(), ex);
				}
			}
		}
	}

	public void autoFocus(Camera.AutoFocusCallback callback) {
		synchronized (lock) {
			if (camera != null) {
				try {
					camera.autoFocus(callback);

				}catch (Exception ex) {
					Logger2.error("CameraControl", ex.getMessage(), ex);
				}
			}
		}
	}

	public void cancelAutoFocus() {
		synchronized (lock) {
			if (camera != null)
				camera.cancelAutoFocus();
		}
	}

	/**
	 * The step grows with the gesture size, and the result is clamped to 0..getMaxZoom. Example:
	 * dY = -17 gives step 3 and delta -3, so at zoom 2 the target clamps to 0.
	 */
	public void zoom(int dY) {
		if (dY != 0) {
			Camera.Parameters params = getParameters();
			if (params != null && params.isZoomSupported()) {
				final int step;
				final int DY = Math.abs(dY);

				if (DY < 10)
					step = 1;
				else if (DY < 15)
					step = 2;
				else if (DY < 20)
					step = 3;
				else if (DY < 25)
					step = 4;
				else if (DY < 30)
					step = 5;
				else
					step = 6;

				final int delta = step * (dY > 0 ? 1 : -1);
				final int cur = params.getZoom();
				final int max = params.getMaxZoom();
				final int next = cur + delta;

				int target = next < 0 ? 0 : next > max ? max : next;

				// zoom
				if (target != cur) {
					// Any pending autofocus is cancelled before the new zoom is applied.
					cancelAutoFocus();
					params.setZoom(target);
					setParameters(params);
				}
			}
		}
	}

	public void focusOnRect(Rect rect){
		Camera.Parameters parameters = getParameters();
		if (null != parameters) {
			try {
				cancelAutoFocus();

				parameters.setFocusMode(Camera.Parameters.FLASH_MODE_AUTO);
				// 1000 is the largest Camera.Area weight. The same rectangle is used for metering
				// only when the device supports metering areas.
				parameters.setFocusAreas(Arrays.asList(new Camera.Area(rect, 1000)));
				boolean meteringAreaSupported = parameters.getMaxNumMeteringAreas() > 0;
				if (meteringAreaSupported) {
					parameters.setMeteringAreas(Arrays.asList(new Camera.Area(rect, 1000)));
				}

				setParameters(parameters);
				// With a null callback, focus starts without anyone waiting on the result.
				autoFocus(null);
			} catch (Exception e) {
				e.printStackTrace();
			}



		}
	}

	private int frameRate        = 15;
	private int previewSize      = 480;
	private int cameraId         = 0;

	private boolean flashEnabled = false;

	private Context context;
	private final CameraInfo cameraInfo = new CameraInfo();

	private CameraControlListener   openListener;

	private SwitchCallback          callback;
	protected Camera                camera;
	/**
	 * lock guards the camera and callback fields. The cached settings are written without it.
	 */
	private final Object            lock = new Integer(0);
	private int                     displayOrientation;
	private int                     previewWidth;
	private int                     previewHeight;
	private boolean                 frontFacing;

	static final private String TAG = CameraController.class.getSimpleName();

}
