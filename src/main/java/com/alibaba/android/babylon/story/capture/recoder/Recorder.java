/*
 * Records camera video and microphone audio into one output file and reports progress through
 * overridable hooks. The camera recorder and audio capture fill pooled byte buffers and push them
 * through two port links into a MediaRecorder, and all three are elements of one MediaSession.
 * Capture callbacks post messages to a Handler, and its callback checks the State and calls
 * onStarted, onProgress, onStopped, onPreviewSizeChanged or onError on the Handler's thread.
 * Preview size, crop and orientation from camera setup are shared under a lock on videoCallback
 * and read by startRecording. The expected order is create, startRecording from IDLE, and
 * stopRecording from STARTED; the completion message then returns the state to IDLE, and release
 * comes at the end.
 */
package com.alibaba.android.babylon.story.capture.recoder;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.view.TextureView;

import com.duanqu.qupai.media.ACaptureDevice;
import com.duanqu.qupai.media.AudioCapture;
import com.duanqu.qupai.media.ByteBufferPool;
import com.duanqu.qupai.media.ByteBufferToFramePortLink;
import com.duanqu.qupai.media.LibraryLoader;
import com.duanqu.qupai.media.MediaRecorder;
import com.duanqu.qupai.media.MediaSession;
import com.duanqu.qupai.quirks.Quirk;

import java.io.File;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;

import unnamed.CameraController;
import unnamed.CameraPreviewRecorder;
import unnamed.DeviceQuirks;
import unnamed.PreviewFilter;
import unnamed.PreviewTransform;

public class Recorder {

    static {
        // Runs once at class load, before any instance field below is initialized.
        LibraryLoader.initCheck();
    }

    /**
     * IDLE accepts startRecording, STARTED accepts stopRecording and progress messages, and
     * STOPPING waits for the recorder's completion message, which moves it back to IDLE.
     */
    public enum State {IDLE, STARTED, STOPPING}

    /**
     * Receives the shared cropRect during camera setup; whatever the Rect holds after the call is
     * mapped into preview space and later used as the recording crop.
     */
    public interface PreviewCropListener {
        public void onCropCalculated(Rect cropRect, int previewWidth, int previewHeight);
    }

    /**
     * onSwitchStart fires from switchCamera; onSwitchEnd fires when the camera next reports
     * creation, and only if a start was notified.
     */
    public interface CameraSwitchListener {
        public void onSwitchStart();

        public void onSwitchEnd();
    }

    private static final String LOG_TAG = Recorder.class.getSimpleName();

    private final CameraPreviewRecorder cameraController = new CameraPreviewRecorder();

    private final AudioCapture audioCapture = new AudioCapture();
    private final MediaRecorder mediaRecorder = new MediaRecorder();
    private final MediaSession mediaSession = new MediaSession();

    private final ByteBufferPool videoBufferPool = new ByteBufferPool();
    private final ByteBufferPool audioBufferPool = new ByteBufferPool();

    /**
     * Each link is an output of a capture device and an input of mediaRecorder, and both are
     * session elements, so one session prepare, start and stop drives producers and consumer
     * together.
     */
    private final ByteBufferToFramePortLink audioLink = new ByteBufferToFramePortLink("Audio");
    private final ByteBufferToFramePortLink videoLink = new ByteBufferToFramePortLink("Video");

    private final Handler handler;

    /**
     * Compared by the assertions in startRecording, stopRecording and the handler callback; a
     * mismatch there ends in AssertionFailedError or onError.
     */
    private State state = State.IDLE;

    private PreviewCropListener cropListener;
    private CameraSwitchListener switchListener;
    /**
     * Filled by cropListener during camera setup; with no listener it keeps its previous value,
     * which starts empty.
     */
    private final Rect cropRect = new Rect();

    /**
     * Crop mapped into preview coordinates; written under the videoCallback lock in onSetup and
     * read by startRecording and the crop-resolve message.
     */
    private final RectF previewRectF = new RectF();

    /**
     * Copied from the camera in onSetup under the videoCallback lock, so startRecording reads
     * sizes and crop from the same setup.
     */
    private int previewWidth;
    private int previewHeight;
    private boolean outputMirrored;
    private int rotation;

    /**
     * True between the camera's create and destroy notifications; switchCamera clears it early.
     */
    private boolean started = false;
    private boolean created = false;

    private final ACaptureDevice.Callback audioCallback = new ACaptureDevice.Callback.Stub() {

        @Override
        public void onSetup(ACaptureDevice recorder) {
            // Bytes per sample from the bit depth, e.g. 16 bits gives 2; with 2 channels each
            // pooled buffer holds 2 * 2 * 1024 = 4096 bytes.
            int sampleSize = audioCapture.getSampleDepth() / 8;
            int channelCount = audioCapture.getChannelCount();

            // room for 1024 samples
            audioBufferPool.initialize(
                sampleSize * channelCount * 1024, true);
        }

        @Override
        public void onError(ACaptureDevice recorder) {
        }
    };

    private final ACaptureDevice.Callback videoCallback = new ACaptureDevice.Callback.Stub() {

        private final PreviewTransform transform = new PreviewTransform();

        @Override
        public void onSetup(ACaptureDevice recorder) {

            try {
                // A failure posts an error message, but setup continues, so the geometry below is
                // still recorded.
                videoBufferPool.initialize(cameraController.warmUpAudio(), false);
            } catch (Throwable e) {
                handler.obtainMessage(MSG_ERROR).sendToTarget();
            }

            final int previewWidth = cameraController.getPreviewWidth();
            final int previewHeight = cameraController.getPreviewHeight();
            final Camera.CameraInfo info = cameraController.getCameraInfo();
            final int rotation = cameraController.getDisplayOrientation();

            transform.setSize(previewWidth, previewHeight);
            transform.setRotation(rotation);
            transform.setCameraInfo(info);

            boolean previewMirrored = false;
            boolean outputMirrored = false;

            // Front camera only: when the quirk says preview data is already mirrored, the
            // transform skips mirroring and the output is not marked mirrored; otherwise the
            // output is marked mirrored. A back camera leaves both false.
            if (cameraController.getCameraInfo().facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                previewMirrored = DeviceQuirks.isQuirkEnabled(Quirk.FRONT_CAMERA_PREVIEW_DATA_MIRRORED);
                if (!previewMirrored) {
                    outputMirrored = true;
                }
            }

            transform.setMirrorDisabled(previewMirrored);
            transform.updateMatrix();

            // Same lock as startRecording, so it never pairs a crop from one setup with a size
            // from another.
            synchronized (videoCallback) {
                if (cropListener != null) {
                    cropListener.onCropCalculated(cropRect, previewWidth, previewHeight);
                }

                previewRectF.set(cropRect);
                transform.mapToPreview(previewRectF);

                // The qualified names are needed because the locals above shadow these fields.
                Recorder.this.previewWidth = previewWidth;
                Recorder.this.previewHeight = previewHeight;
                Recorder.this.outputMirrored = outputMirrored;
                Recorder.this.rotation = rotation;
            }

            // Posted last, so onStarted runs only after the geometry fields are set.
            handler.obtainMessage(MSG_STARTED).sendToTarget();
        }

        @Override
        public void onProgress(ACaptureDevice recorder, int t) {
            // handleMessage divides t by 1000 before it reaches onProgress.
            handler.obtainMessage(MSG_PROGRESS, t, 0).sendToTarget();
        }

        @Override
        public void onError(ACaptureDevice recorder) {
        }

        @Override
        public void onDestroy(ACaptureDevice recorder) {
            handler.obtainMessage(MSG_DESTROYED).sendToTarget();
        }

        @Override
        public void onCreate(ACaptureDevice recorder) {
            handler.obtainMessage(MSG_CREATED).sendToTarget();
        }
    };

    /**
     * The what codes handled by handlerCallback, posted by capture callbacks, startRecording and
     * the recorder's completion message.
     */
    private static final int MSG_STARTED = 1;
    private static final int MSG_PROGRESS = 2;
    private static final int MSG_COMPLETED = 6;
    private static final int MSG_RESOLVE_PREVIEW_CROP = 7;
    private static final int MSG_CREATED = 8;
    private static final int MSG_DESTROYED = 9;
    private static final int MSG_ERROR = 10;

    private final Handler.Callback handlerCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(android.os.Message msg) {
            // A failed state assertion becomes onError instead of escaping the handler. Returning
            // false lets the Handler also run its own handleMessage.
            try {
                switch (msg.what) {
                    case MSG_PROGRESS:
                        // Progress handled outside STARTED fails the assertion and becomes
                        // onError; stopRecording removes queued progress messages to avoid this.
                        Assert.assertEquals(State.STARTED, state);

                        onProgress(msg.arg1 / 1000);
                        break;

                    case MSG_STARTED:
                        onStarted();
                        break;

                    case MSG_COMPLETED:
                        Assert.assertEquals(State.STOPPING, state);

                        // State returns to IDLE before onStopped, so the hook itself may call
                        // startRecording again.
                        mediaSession.stop();

                        state = State.IDLE;

                        // Duration comes from the audio link, which stopRecording padded past the
                        // last video frame; dividing by 1000 truncates.
                        onStopped((int) (audioLink.getDuration() / 1000));
                        break;

                    case MSG_RESOLVE_PREVIEW_CROP:

                        // Size of the mapped crop, truncated to int, e.g. a span from 0 to 719.6
                        // gives 719.
                        final int previewWidth = (int) (previewRectF.right - previewRectF.left);
                        final int previewHeight = (int) (previewRectF.bottom - previewRectF.top);

                        onPreviewSizeChanged(previewWidth, previewHeight);
                        break;

                    case MSG_CREATED:
                        // Marks the camera live for isRecording and ends a pending camera switch.
                        started = true;

                        // 当Created之后，通知停止Switch
                        notifySwitchEnd();

                        break;

                    case MSG_DESTROYED:
                        started = false;
                        break;

                    case MSG_ERROR:
                        onError();
                        break;
                }
            } catch (AssertionFailedError error) {
                onError();
            }
            return false;
        }
    };

    /**
     * 判断是否是通过按变钮切换的镜头
     */
    private volatile boolean switchNotified = false;

    /**
     * Wires the pipeline once: session elements, buffer pools, callbacks, then links between
     * producers and consumer. new Handler(callback) binds to the constructing thread's Looper, so
     * construction needs a thread with one, and every hook runs there.
     */
    public Recorder() {

        mediaSession.addElement(mediaRecorder);
        mediaSession.addElement(audioLink);
        mediaSession.addElement(videoLink);

        audioCapture.setSampleAlloc(audioBufferPool);
        cameraController.setAllocator(videoBufferPool);

        audioCapture.setCallback(audioCallback);
        cameraController.setCallback(videoCallback);

        cameraController.setOutLink(videoLink);

        audioCapture.setOutPortLink(audioLink);

        mediaRecorder.setVideoInLink(videoLink);
        mediaRecorder.setAudioInLink(audioLink);

        this.handler = new Handler(handlerCallback);

        mediaRecorder.setVideoEncoderPreset("ultrafast");
    }

    public State getState() {
        return state;
    }

    public void setCropListener(PreviewCropListener changePreviewCrop) {
        this.cropListener = changePreviewCrop;
    }

    public void setSwitchListener(CameraSwitchListener cameraSwitchListener) {
        this.switchListener = cameraSwitchListener;
    }

    public void setFilter(PreviewFilter filter){
        cameraController.setFilter(filter);
    }

    /**
     * Asserts IDLE, throwing AssertionFailedError to the caller otherwise; it returns true
     * whenever it gets past that.
     */
    public boolean startRecording() {

        Assert.assertEquals(State.IDLE, state);

        // Registered before start so the recorder can post MSG_COMPLETED once it finishes after
        // stopRecording.
        mediaRecorder.setCompletionMessage(handler.obtainMessage(MSG_COMPLETED));

        final Rect cropRect = new Rect();
        final int previewWidth;
        final int previewHeight;

        // Takes the geometry from the last camera setup; before any setup the sizes are zero.
        synchronized (videoCallback) {

            previewWidth = this.previewWidth;
            previewHeight = this.previewHeight;

            // The casts truncate the float crop, e.g. 10.8 becomes 10.
            cropRect.left = (int) this.previewRectF.left;
            cropRect.top = (int) this.previewRectF.top;
            cropRect.right = (int) this.previewRectF.right;
            cropRect.bottom = (int) this.previewRectF.bottom;
        }

        videoLink.configureVideo(previewWidth, previewHeight, ImageFormat.NV21);
        audioLink.configureAudio(audioCapture.getSampleRate(), audioCapture.getChannelCount());

        mediaRecorder.configureVideo(previewWidth, previewHeight, cropRect, ImageFormat.NV21);

        // The session is prepared and started before audio and camera start, so consumers exist
        // before producers write.
        mediaSession.prepare();

        // Queued rather than called, so onPreviewSizeChanged runs in a later Handler turn.
        handler.sendEmptyMessage(MSG_RESOLVE_PREVIEW_CROP);

        mediaSession.start(false);

        audioCapture.start();
        cameraController.start();

        // Set last; if a call above throws, the state stays IDLE.
        state = State.STARTED;

        return true;
    }

    public void stopRecording() {

        Assert.assertEquals(State.STARTED, state);

        cameraController.stop();
        audioCapture.stop();

        // Video end is written first, so its last timestamp is final before it sizes the audio
        // padding.
        videoLink.writeEOS();

        // pad the audio so it lasts at least until shortly after the last video frame
        final long videoEndTime = videoLink.getLastSampleTimestamp() + 66000L;
        // Timestamps are treated as microseconds: a last frame at 5000000 plus 66000 gives
        // 5066000, and at 44100 Hz that is 5066000 * 44100 / 1000000 = 223410 samples; with 220000
        // captured, 3410 are padded.
        final long expectedSampleCount = videoEndTime * audioCapture.getSampleRate() / 1000000L;

        final int pad = (int) (expectedSampleCount - audioCapture.getSampleCount());
        // A zero or negative difference means audio already reaches that point, so nothing is
        // written.
        if (pad > 0) {
            audioLink.writeSample(pad);
        }

        audioLink.writeEOS();

        audioCapture.clear();

        // Drops queued progress so none is handled in STOPPING, where it would fail the assertion
        // and trigger onError.
        handler.removeMessages(MSG_PROGRESS);

        // Stays STOPPING until MSG_COMPLETED; a second stopRecording before then fails its
        // assertion.
        state = State.STOPPING;
    }

    public void create() {

        // Repeated calls create the devices once; destroy resets the flag.
        if (!created) {

            cameraController.create();
            audioCapture.create();
        }

        created = true;
    }

    public void destroy() {

        if (created) {
            cameraController.destroy();
            audioCapture.destroy();
        }

        created = false;
    }

    public void release() {
        cameraController.release();
        audioCapture.release();
        mediaSession.release();
    }

    /**
     * @return true when the capture devices are created and the camera has reported its creation
     */
    public boolean isRecording() {
        return started && created;
    }

    /**
     * Hooks do nothing by default and run on the Handler's thread.
     */
    protected void onStarted() {

    }

    protected void onPreviewSizeChanged(int width, int height) {

    }

    protected void onStopped(long duration) {

    }

    protected void onProgress(long duration) {

    }

    protected void onError() {

    }

    /**
     * @return the rotation degrees 用户在拍摄时，设备的方向
     */
    public int getRotation() {
        return rotation;
    }

    public boolean isOutputMirrored() {
        return outputMirrored;
    }

    public void setOutputFile(File outputFile) {
        mediaRecorder.setOutput(outputFile.getAbsolutePath());
    }

    /**
     * camera control
     */
    public CameraController getCameraControl() {
        return cameraController.getControl();
    }

    /**
     * revert the camera control
     *
     * @param previousCameraControl previous camera settings
     */
    public void setCameraControl(CameraController previousCameraControl) {
        cameraController.setControl(previousCameraControl);
    }

    public void setPreviewTexture(TextureView textureView) {
        cameraController.bindPreview(textureView);
    }

    /**
     * Clears started so isRecording reports false until the camera reports creation again.
     */
    public void switchCamera() {
        // 停止预览
        started = false;
        cameraController.getControl().switchCamera();

        notifySwitchStart();
    }

    protected void notifySwitchStart() {
        if(switchListener != null) {
            switchListener.onSwitchStart();
            // Set only when a listener got the start, so onSwitchEnd comes in pairs and never
            // follows a plain create.
            switchNotified = true;
        }
    }

    protected void notifySwitchEnd(){
        if(switchNotified && switchListener != null){
            switchListener.onSwitchEnd();
            switchNotified = false;
        }
    }
    
}
