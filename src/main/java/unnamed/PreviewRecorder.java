/*
 * Captures camera preview frames into ByteBufferSample objects and sends them, stamped in
 * microseconds since onStart, to a MediaSampleOutLink. Up to queueSize sample buffers are queued
 * with the camera through addCallbackBuffer, and a map takes each returned byte array back to its
 * sample. Every frame received refills the queue. Before onStart only the newest frame is kept, as
 * currentSample; onStart writes that frame first, and from then until onStop every frame is
 * written as it arrives. setSampleAllocator and setSampleOutLink must be called before onCreate
 * and the first recorded frame, because both are used without null checks.
 */
package unnamed;

import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.duanqu.qupai.media.ByteBufferSample;
import com.duanqu.qupai.media.MediaSample;
import com.duanqu.qupai.media.MediaSampleOutLink;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class PreviewRecorder extends CameraCaptureDevice2 {

    public PreviewRecorder(Looper looper, String name) {
        super(looper, name);
    }

    public PreviewRecorder() {
        this(null, null);
    }

    public void setSampleOutLink(MediaSampleOutLink queue) {
        this.sampleOutLink = queue;
    }
    public void setSampleAllocator(MediaSample.Alloc alloc) {
        this.sampleAllocator = alloc;
    }

    private MediaSampleOutLink sampleOutLink;
    private MediaSample.Alloc sampleAllocator;
    /**
     * Keys are the byte arrays handed to the camera. Arrays use identity for equals and hashCode,
     * so the array returned in onPreviewFrame finds exactly its own sample.
     */
    private HashMap<byte [], ByteBufferSample> pendingSamples =
            new HashMap<byte [], ByteBufferSample>();
    /**
     * Number of buffers kept queued with the camera at once.
     */
    private int queueSize = 5;
    /**
     * Microseconds taken from System.nanoTime when recording starts; writeSample subtracts it from
     * each frame's time.
     */
    private long startTime;
    private boolean recording;
    /**
     * Newest frame received before recording. This object owns it until it is replaced, written or
     * released.
     */
    private ByteBufferSample currentSample;

    private final Camera.PreviewCallback previewCallback =
            new Camera.PreviewCallback() {

        @Override
        public void onPreviewFrame(byte [] buffer, Camera camera) {
            PreviewRecorder.this.onFrameReceived(buffer, camera);
        }
    };

    private final SurfaceHolder.Callback2 surfaceCallback =
            new SurfaceHolder.Callback2() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // Gives the new surface to the camera as its preview display. Failures are logged
                // and passed to onSurfaceError.
                getCamera().setPreviewDisplay(holder);
            } catch (IOException e) {
                Logger.error("PreviewRecorder9", "camera setup error", e);
                onSurfaceError(0, e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            try {
                // Detaches the preview display when the surface goes away.
                getCamera().setPreviewDisplay(null);
            } catch (IOException e) {
                Logger.error("PreviewRecorder9", "camera setup error", e);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceRedrawNeeded(SurfaceHolder holder) {

        }
    };

    public int getPreviewFrameSize() {
        Camera.Parameters params = getCamera().getParameters();
        Camera.Size size = params.getPreviewSize();
        // For example, a 640x480 preview needs 640*480*3/2 = 460800 bytes per frame.
        return (size.width * size.height * 3 / 2); // 12 bits per pixel
    }

    private void releasePendingSamples() {
        for (MediaSample item : pendingSamples.values()) {
            item.release();
        }
        pendingSamples.clear();
    }

    /**
     * Replacing the held frame releases the previous one, so at most one frame is held before
     * recording.
     */
    private void setCurrentSample(ByteBufferSample sample) {
        if (currentSample != null) {
            currentSample.release();
        }
        currentSample = sample;
    }

    private void releaseCurrentSample() {
        if (currentSample != null) {
            currentSample.release();
            currentSample = null;
        }
    }

    /**
     * Ownership passes to the out link, and the field is cleared so onDestroy does not release
     * this sample.
     */
    private void recordCurrentSample() {
        if (currentSample != null) {
            writeSample(currentSample);
            currentSample = null;
        }
    }

    private void writeSample(ByteBufferSample sample) {
        Logger.verbose("PreviewRecorder9", "recording frame " + sample);
        // For example, recording started at 1,000,000 µs and a frame arriving at 1,033,000 µs gets
        // pts 33,000. notifyProgress receives that value cast to int.
        long pts = System.nanoTime() / 1000L - startTime;
        sample.setTimestamp(pts);

        sampleOutLink.writeSample(sample);

        notifyProgress((int)pts);
    }

    private void onFrameReceived(byte [] buffer, Camera camera) {
        // Removing the entry claims the sample. A buffer that is not in the map is only logged,
        // and no refill happens for it.
        ByteBufferSample sample = pendingSamples.remove(buffer);
        if (sample == null) {
            Logger.error("PreviewRecorder9", "receiving a non-existant preview frame: " + buffer);
        } else {
            if (!recording) {
                setCurrentSample(sample);
            } else {
                writeSample(sample);
            }

            // Each consumed buffer is replaced so the camera keeps up to queueSize buffers.
            fillPreviewQueue();
        }
    }

    private void fillPreviewQueue() {
        // Stops early when the allocator returns null. A later frame will try again. array() needs
        // a heap-backed payload.
        while (pendingSamples.size() < queueSize) {
            ByteBufferSample sample =
                    (ByteBufferSample)sampleAllocator.allocSample();
            if (sample == null) {
                Logger.warn("PreviewRecorder9", "preview queue not full");
                break;
            }
            ByteBuffer pb = sample.getPayload();
            byte [] buffer = pb.array();
            pendingSamples.put(buffer, sample);
            getCamera().addCallbackBuffer(buffer);
        }
    }

    @Override
    protected boolean onCreate() {
        if (!super.onCreate()) {
            return false;
        }
        // With setPreviewCallbackWithBuffer, the camera delivers frames only into buffers added
        // with addCallbackBuffer, so the queue is filled right after registering.
        getCamera().setPreviewCallbackWithBuffer(previewCallback);
        fillPreviewQueue();
        return true;
    }

    @Override
    protected boolean onStart() {
        if (!super.onStart()) {
            return false;
        }
        // startTime is set before the held frame is written, so that frame gets a timestamp close
        // to zero.
        startTime = System.nanoTime() / 1000L;
        recording = true;
        recordCurrentSample();
        return true;
    }

    @Override
    protected void onStop() {
        // Cleared before the base stop, so frames that arrive afterwards go back into
        // currentSample instead of the out link.
        recording = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the base teardown, the held frame and every sample still queued with the camera
        // are released.
        releaseCurrentSample();
        releasePendingSamples();
    }

    @Override
    protected SurfaceHolder.Callback2 createSurfaceCallback() {
        return surfaceCallback;
    }

    private void onSurfaceError(int type, Throwable t) {}

}
