/*
 * Opens and configures an Android camera and keeps the chosen camera id, its info, the applied
 * preview size and display orientation. open applies preview size, focus area, frame rate, focus
 * and flash modes and orientation, with a configure hook for subclasses, then commits them in one
 * setParameters call. Each failure releases the camera and returns null. switchCamera advances the
 * id and notifies the listener stored by the last successful open once; the caller then reopens.
 * The flash setting is kept here and reapplied to the live camera when it changes.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;

public class CameraControl {
    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

    protected Camera camera;

    private int cameraId = 0;

    private int width;

    private int height;

    private int orientation;

    private int targetSize = 480;

    private int frameRate = 15;

    private Context context;

    private boolean isLockEnable = false;

    private PreviewChangeListener listener;

    public interface SwitchListener {
        void onCameraSwitched(CameraControl control);
    }

    private SwitchListener switchListener;

    public Camera.CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getOrientation() {
        return orientation;
    }

    public Camera open(SwitchListener listener) {

        // The local stays null until every step succeeds, so every early return below yields null
        // while the field is also cleared.
        Camera camera = null;
        Camera.getCameraInfo(cameraId, cameraInfo);

        this.camera = CameraHelper.openCamera(cameraId);
        if (this.camera != null) {
            Camera.Parameters params;
            try {
                params = this.camera.getParameters();
            } catch (Exception e) {
                Logger3.errorWithThrowable("CameraControl9",
                        "failed to camera getParameters", e);
                this.camera.release();
                this.camera = null;
                return camera;
            }

            if(!CameraHelper.readHasPermission(this.camera)) {
                this.camera.release();
                this.camera = null;
                return camera;
            }

            // The listener is stored only after the camera is known to be usable.
            this.switchListener = listener;

            applyPreviewSize(params);

            final Rect FULL_ARRAY = new Rect(-100, -100, 100, 100);
            CameraHelper.setFocusArea(params, FULL_ARRAY);

            CameraHelper.setPreviewFps(params, frameRate);

            CameraHelper.applyFocusMode(params);

            CameraHelper.applyFlashMode(params, isLockEnable);

            orientation = CameraHelper.getDisplayOrientation(context, cameraInfo);

            this.camera.setDisplayOrientation(orientation);

            // Runs before width and height are read, so a preview size changed by a subclass is
            // the one recorded.
            configure(context, this.camera, params);

            // These are recorded before setParameters, so after a failed apply they still hold the
            // sizes of that attempt.
            width = params.getPreviewSize().width;
            height = params.getPreviewSize().height;

            try {
                this.camera.setParameters(params);
            } catch (Throwable e) {
                Logger3.errorWithThrowable("CameraControl9",
                        "failed to setup camera", e);
                this.camera.release();
                this.camera = null;
                return camera;
            }


            // Fires only after the parameters were applied.
            if(this.listener != null) {
                this.listener.onPreviewChanged(this);
            }

            camera = this.camera;
        }
        return camera;
    }

    protected void configure(Context context, Camera camera, Camera.Parameters params) {

    }

    public void setContext(Context ctx) {
        this.context = ctx;
    }

    public void switchCamera() {

        SwitchListener listener;
        // The id update and the hand-off of the listener are atomic under the lock; the callback
        // itself runs outside it. With two cameras the id goes 0, 1, 0.
        synchronized (this) {
            cameraId = (cameraId + 1)
                    % Camera.getNumberOfCameras();

            listener = this.switchListener;
            // Clearing it makes each open yield at most one switch notification; the next open
            // registers a listener again.
            switchListener = null;
        }

        if (listener != null) {
            listener.onCameraSwitched(this);
        }
    }

    public void setTargetSize(int targetSize) {
        this.targetSize = targetSize;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    private void applyPreviewSize(Camera.Parameters params) {
        final Camera.Size previewSize = null;
        if (previewSize == null) {
            // The first size the helper returns is taken for a targetSize by targetSize request,
            // e.g. 480 by 480; when it returns none, the camera's current preview size is set back
            // unchanged.
            Camera.Size[] validSize = CameraHelper.getValidPreviewSizes(params,
                    targetSize, targetSize);
            if (0 < validSize.length) {
                params.setPreviewSize(validSize[0].width,
                        validSize[0].height);
            } else {
                final Camera.Size ps = params.getPreviewSize();
                params.setPreviewSize(ps.width, ps.height);
            }
        } else {
            params.setPreviewSize(previewSize.width,
                    previewSize.height);
        }
    }

    public void setLockEnabled(boolean lock){
        this.isLockEnable = lock;
        // Without an open camera the flag is only stored and takes effect in the next open.
        if(camera != null){
            Camera.Parameters params = camera.getParameters();
            CameraHelper.applyFlashMode(params, isLockEnable);
            camera.setParameters(params);
        }
    }

    public boolean isLockSupported(){

        if(camera != null){
            Camera.Parameters params = camera.getParameters();
            if(CameraHelper.hasFlashMode(params)) {
                // Returns whether flash is currently on, and false when the camera reports no
                // flash modes or none is open.
                return CameraHelper.isFlashOn(params);
            }
        }
        return false;
    }

    public boolean hasFocusSupport() {
        if(camera == null) return false;

        Camera.Parameters parameters = camera.getParameters();
        // True only when an open camera reports flash modes.
        return CameraHelper.hasFlashMode(parameters);
    }

    public void setListener(PreviewChangeListener listener) {
        this.listener = listener;
    }

    public boolean hasMultipleCameras() {
        return 1 < Camera.getNumberOfCameras();
    }
}
