/*
 * Declares one callback that is handed a CameraController.
 */
package unnamed;

public interface CameraControlListener {
    void onCameraControlChanged(CameraController control);
}
