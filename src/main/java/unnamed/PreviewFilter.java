/*
 * Hook for a CameraPreviewRecorder: notified on setup and destroy, and asked per frame whether to
 * keep it.
 */
package unnamed;

public abstract class PreviewFilter {
    
    public abstract void onRecorderSetup(CameraPreviewRecorder recorder);
    
    public abstract void onRecorderDestroy(CameraPreviewRecorder recorder);
    
    public abstract boolean filterFrame(CameraPreviewRecorder recorder, byte[] frame);
    
}
