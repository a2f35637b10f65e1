/*
 * Records camera preview frames into media samples: buffers from the allocator are lent to the
 * camera, each returned frame is matched back to its sample and optionally passed through a
 * PreviewFilter, and then it is either timestamped and written to the out link while recording or
 * released. The lifecycle hooks set the order: onCreate registers the callback and fills the
 * buffer queue, onStart stamps the start time and turns recording on, onStop turns it off, and
 * onDestroy releases samples the camera still holds. The allocator must be set before onCreate and
 * the out link before recorded frames arrive, since neither is null-checked.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.TextureView;

import com.duanqu.qupai.media.ByteBufferSample;
import com.duanqu.qupai.media.MediaSample;
import com.duanqu.qupai.media.MediaSampleOutLink;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class CameraPreviewRecorder extends CameraCaptureDevice {
    
    private static final String TAG = CameraPreviewRecorder.class.getSimpleName();
    
    private MediaSampleOutLink outLink;
    private MediaSample.Alloc allocator;
    
    /**
     * Maps each byte array lent to the camera to the sample that owns it; byte[] keys compare by
     * identity, so a lookup succeeds only for the very array object the camera hands back.
     */
    private HashMap<byte[], ByteBufferSample> pendingSamples
        = new HashMap<byte[], ByteBufferSample>();
    
    /**
     * Upper bound on buffers lent to the camera at once; queueCallbackBuffers tops the map up to
     * this count.
     */
    private int bufferCount = 5;
    /**
     * Microseconds from System.nanoTime taken in onStart; frame timestamps are offsets from it.
     */
    private long startTime;
    private boolean recording;
    private PreviewFilter filter;
    
    public CameraPreviewRecorder(Looper looper, String threadName) {
        super(looper, threadName);
    }
    
    public CameraPreviewRecorder() {
        this(null, null);
    }
    
    public void setOutLink(MediaSampleOutLink queue) {
        this.outLink = queue;
    }
    
    public void setAllocator(MediaSample.Alloc alloc) {
        this.allocator = alloc;
    }
    
    // Size in bytes of one preview frame (12 bits per pixel).
    public int warmUpAudio() {
        Camera camera = getCamera();
        
        Camera.Parameters param = camera.getParameters();
        
        Camera.Size sz = param.getPreviewSize();
        // For a 640x480 preview: 640 * 480 * 3 / 2 = 460800 bytes.
        return sz.width * sz.height * 3 / 2;
    }
    
    private void releaseBuffers() {
        // Releases every sample still lent to the camera; runs from onDestroy after
        // super.onDestroy.
        for (MediaSample item : pendingSamples.values()) {
            item.release();
        }
        pendingSamples.clear();
    }
    
    private void writeFrame(ByteBufferSample sample) {
        
        Logger3.verbose(TAG, "recording frame "+sample);
        
        // Example: startTime 1,000,000 and now 1,033,000 microseconds give a timestamp of 33,000.
        long timeUs = System.nanoTime() / 1000;
        long writeTime = timeUs - startTime;

        sample.setTimestamp(writeTime);
        
        // The sample now belongs to the out link; it has left pendingSamples, so releaseBuffers
        // will not release it.
        outLink.writeSample(sample);

        // The int cast keeps the microsecond offset exact only up to 2,147,483,647, roughly 35.8
        // minutes.
        notifyProgress((int)writeTime);
    }
    
    private void handlePreviewFrame(byte[] frame, Camera camera) {
        
        // Removing the entry takes the sample back from the camera; an unknown array is only
        // logged, and no buffer is requeued for it.
        ByteBufferSample sample = pendingSamples.remove(frame);
        
        if (null == sample) {
            
            Logger3.error(TAG, "receiving a non-existant preview frame: "+frame);
            
        } else {
            
            boolean consumed = true;
            
            if (null != filter) {
                // When the filter returns false, the sample is released instead of written.
                consumed = filter.filterFrame(this, frame);
            }
            
            if (consumed) {
                
                // While not recording, frames still cycle through the buffers but are dropped.
                if (!recording) {
                    
                    sample.release();
                    
                } else {
                    
                    writeFrame(sample);
                    
                }
                
            } else {
                
                sample.release();
                
            }
            
            // Replaces the buffer just taken; with no buffers queued, the camera drops preview
            // frames.
            queueCallbackBuffers();
        }
    }

    public void setFilter(PreviewFilter filter) {
        this.filter = filter;
    }
    
    private void queueCallbackBuffers() {
        // Stops early with a warning when the allocator returns null, leaving fewer than
        // bufferCount buffers queued until the next frame retries.
        while (pendingSamples.size() < bufferCount) {
            
            ByteBufferSample sample = (ByteBufferSample)allocator.allocSample();
            
            if (null != sample) {
                ByteBuffer buffer = sample.getPayload();
                
                // The camera fills the payload's backing array, so samples must be array-backed.
                byte[]array = buffer.array();
                
                pendingSamples.put(array, sample);
                
                getCamera().addCallbackBuffer(array);
            } else {
                
                Logger3.warn(TAG, "preview queue not full");
                
                break;
            }
        }
    }
    
    private void reportError(int rc, Throwable t) {
        
    }
    
    private final Camera.PreviewCallback previewCallback
        = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            handlePreviewFrame(data, camera);
        }
    };
    
    
    @Override
    protected boolean onCreate() {
        if (!super.onCreate()) {
            return false;
        }
        
        // With a buffered callback, the camera fills only arrays supplied through
        // addCallbackBuffer, so the queue is filled right after registering.
        getCamera().setPreviewCallbackWithBuffer(previewCallback);
        
        queueCallbackBuffers();
        
        return true;
    }
    
    @Override
    protected boolean onStart() {
        if (!super.onStart()) {
            return false;
        }

        // Taken before recording turns on, so the first written frame gets a small non-negative
        // offset.
        startTime = System.nanoTime() / 1000;
        
        recording = true;
        
        return true;
    }
    
    @Override
    protected void onStop() {
        
        // Cleared before the base stop, so any frame arriving during shutdown is released instead
        // of written.
        recording = false;
        
        super.onStop();
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        releaseBuffers();
        
        if (null != filter) {
            filter.onRecorderDestroy(this);
        }
    }
    
    @Override
    protected boolean onSetup() {
        
        boolean res = super.onSetup();
        
        if (res && null != filter) {
            
            // The filter hears of setup only when the base setup succeeded.
            filter.onRecorderSetup(this);
            
        }
        
        return res;
    }
    
    private final TextureView.SurfaceTextureListener surfaceListener
        = new TextureView.SurfaceTextureListener() {
        
        
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            try {
                // Routes preview output to the texture once it exists; a failure is only logged.
                getCamera().setPreviewTexture(surface);
            } catch (IOException e) {
                Logger3.errorWithThrowable("PreviewRecorder9", "camera setup error", e);
                reportError(0, e);
            }
        }
        
        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            
        }
        
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            try {
                getCamera().setPreviewTexture(null);
            } catch (IOException e) {
                Logger3.errorWithThrowable("PreviewRecorder9", "camera setup error", e);
            }
            // Returning true lets the TextureView release the surface texture itself.
            return true;
        }
        
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };
    
    @Override
    protected TextureView.SurfaceTextureListener createSurfaceListener() {
        return surfaceListener;
    }
}
