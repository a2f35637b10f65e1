package unnamed;

/**
 * Listeners are registered with CameraControl.addPreviewChangeListener.
 */
public interface PreviewChangeListener {

    /**
     * Called when the camera preview has changed.
     * @param control the camera control whose preview changed
     */
    void onPreviewChanged(CameraControl control);
}
