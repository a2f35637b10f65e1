/*
 * Camera-backed capture device that opens its camera through a CameraControl and ties the preview
 * surface, preview and optional periodic auto-focus to the base device's lifecycle. onSetup opens
 * the camera, onCreate attaches the surface callback and starts preview, and onDestroy tears these
 * down in reverse. While the device is started, the periodic focus loop is paused and it resumes
 * on stop. A camera switch reported by the control becomes a configuration-change notification.
 */
package unnamed;

import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.duanqu.qupai.media.ACaptureDevice;
import com.duanqu.qupai.quirks.Quirk;

public abstract class CameraCaptureDevice2 extends  ACaptureDevice implements CameraControl.SwitchListener{

	private final SurfaceCallbackDispatcher surfaceHelper
			= new SurfaceCallbackDispatcher();

	private CameraControl control;

	private Camera camera;

	/** not null - implies need auto focus */
	private final AutoFocusController autoFocus = DeviceQuirks.isQuirkEnabled(Quirk.BROKEN_CAMERA_CAF)
			? new AutoFocusController(getLooper()) : null;

	public CameraCaptureDevice2(Looper looper, String filterChain) {
		super(looper, filterChain);
	}

	public void setControl(CameraControl control) {
		this.control = control;
	}

	public CameraControl getControl(){
		return control;
	}

	public void setPreviewSurface(SurfaceHolder surface) {
		// The push-buffers type is set before the holder reaches the dispatcher.
		CameraHelper.setPushBuffersType(surface);
		surfaceHelper.setHolder(surface);
	}

	protected abstract SurfaceHolder.Callback2 createSurfaceCallback();

	@Override
	public void onCameraSwitched(CameraControl control) {
		notifyConfigurationChange();
	}

	protected Camera getCamera() {
		// Only valid between a successful onSetup and onDestroy.
		TestAssertions.assertNotNull(camera);
		return camera;
	}

	public int getWidth() {
		return control.getWidth();
	}

	public int getHeight() {
		return control.getHeight();
	}

	public int getOrientation() {
		return control.getOrientation();
	}

	public Camera.CameraInfo getCameraInfo() {
		return control.getCameraInfo();
	}

	@Override
	protected boolean onSetup() {
		// Passing this registers the device for the control's next switch notification.
		camera = control.open(this);
		if(camera == null) {
			Logger3.error("Recorder", "acquire camera failed");
			return false;
		}
		return true;
	}

	@Override
	protected boolean onCreate() {
		// The callback is attached before preview starts; onDestroy clears it only after preview
		// stops.
		surfaceHelper.setCallback(createSurfaceCallback());
		camera.startPreview();
		if(autoFocus != null)
			autoFocus.startFocus(camera);
		return true;
	}

	@Override
	protected boolean onStart() {
		if(autoFocus != null)
			autoFocus.stopFocus();
		return true;
	}

	@Override
	protected void onStop() {
		if(autoFocus != null)
			autoFocus.startFocus(camera);
	}

	@Override
	protected void onDestroy() {
		// Focus is stopped before release so no autoFocus call reaches a released camera; nulling
		// afterwards makes getCamera assert, and the control's flash calls wait for the next open.
		TestAssertions.assertNotNull(camera);
		if(autoFocus != null)
			autoFocus.stopFocus();
		camera.stopPreview();
		surfaceHelper.clearCallback();
		camera.release();
		camera = null;
		control.camera = null;
	}
}
