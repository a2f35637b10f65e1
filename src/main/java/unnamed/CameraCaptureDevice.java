/*
 * Ties a CameraController to a preview TextureView and to the ACaptureDevice lifecycle hooks.
 * onSetup opens the camera through the controller, after a one-time audio warm-up on some ROMs.
 * onCreate installs the subclass's surface listener and starts the preview, and onDestroy undoes
 * both and hands the camera back to the controller. When the BROKEN_CAMERA_CAF quirk is set, an
 * AutoFocusController drives focus outside the onStart–onStop span. setControl must be called
 * before setup, because every open and preview query goes through control.
 */
package unnamed;

import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.TextureView;

import com.duanqu.qupai.media.ACaptureDevice;
import com.duanqu.qupai.quirks.Quirk;

import junit.framework.Assert;

public abstract class CameraCaptureDevice
        extends         ACaptureDevice
        implements      CameraController.SwitchCallback
{

	public CameraCaptureDevice(Looper looper, String threadName) {
		super(looper, threadName);
		// The focus helper runs on this device's own looper. It is null when the quirk is off, so
		// every focus call below checks for null first.
		handler = DeviceQuirks.isQuirkEnabled(Quirk.BROKEN_CAMERA_CAF) ?
				new AutoFocusController(getLooper()) : null;
	}

	public void setControl(CameraController control) {
		this.control = control;
	}

	public CameraController getControl() { return control; }

	public void bindPreview(TextureView surface) {
		textureBinder.bind(surface);
	}

	@Override
	public void onCameraSwitched(CameraController control) {
		notifyConfigurationChange();
	}

	protected Camera getCamera() {
		Assert.assertNotNull(camera);
		return camera;
	}

	public int getPreviewWidth() { return control.getPreviewWidth(); }

	public int getPreviewHeight() { return control.getPreviewHeight(); }

	public int getDisplayOrientation() {
		return control.getDisplayOrientation();
	}

	public boolean isFrontFacing() {
		return control.isFrontFacing();
	}

	public Camera.CameraInfo getCameraInfo() {
		return control.getCameraInfo();
	}

	@Override
	protected boolean onSetup() {
		warmUpAudio();
		// Passing this registers the device as the controller's switch callback. open returns null
		// on any failure, and in that case the controller has already released the camera.
		camera = control.open(this);
		if (camera == null) {
			Logger3.error(RECORDER, "acquire camera failed");
			return false;
		}
		return true;
	}

	// Starts and releases an AudioRecord once, only on ROMs that need it
	private void warmUpAudio() {
		// The flag limits the warm-up to one run per device instance, even when setup is repeated.
		if (!audioChecked) {
			audioChecked = true;
			if (RomDetector.isMeizu()) {
				final int SAMPLE_RATE = 44100;
				final int CHANNEL     = AudioFormat.CHANNEL_IN_MONO;
				final int FORMAT      = AudioFormat.ENCODING_PCM_16BIT;
				try {
					int bufferSizeInBytes = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, FORMAT);
					AudioRecord audio = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
							SAMPLE_RATE,
							CHANNEL,
							FORMAT,
							bufferSizeInBytes);
					try {
						// release sits in finally, so the recorder is freed even if startRecording
						// throws. Any failure is only logged, and setup goes on.
						audio.startRecording();
					} finally {
						audio.release();
					}
				}catch (Exception ex) {
					Logger2.error(SCENE_CAPTURE, ex.getMessage(), ex);
				}
			}
		}
	}

	@Override
	protected boolean onCreate() {
		// The delegate is installed here and cleared in onDestroy. The subclass listener therefore
		// gets surface events only while the preview is set up.
		textureBinder.setDelegate(createSurfaceListener());

		try {
			camera.startPreview();
		}catch (Exception ex) {
			Logger2.error(SCENE_CAPTURE, ex.getMessage(), ex);
			// A failed preview start aborts creation. The camera stays open and is not released
			// here.
			return false;
		}

		if (handler != null)
			handler.startFocus(camera);

		return true;
	}

	@Override
	protected boolean onStart() {
		// Focus control is paused while the device is started and resumed in onStop.
		if (handler != null)
			handler.stopFocus();

		return true;
	}

	@Override
	protected void onStop() {
		if (handler != null)
			handler.startFocus(camera);
	}

	@Override
	protected void onDestroy () {
		Assert.assertNotNull(camera);

		if (handler != null)
			handler.stopFocus();

		// The order matters: focus stops and the preview ends before the controller releases the
		// camera. Clearing the field afterwards makes getCamera's assertion catch any later use.
		camera.stopPreview();

		textureBinder.clearDelegate();

		control.release(camera);

		camera = null;
	}

	protected abstract TextureView.SurfaceTextureListener createSurfaceListener();

	private Camera                 camera;
	private CameraController       control;

	private final SurfaceTextureListenerProxy textureBinder =
			new SurfaceTextureListenerProxy();


	private boolean audioChecked = false;

	private final AutoFocusController handler;


	private static final String RECORDER = "Recorder";
	private static final String SCENE_CAPTURE = "SceneCapture";

}
