/*
 * Records synchronized camera video and microphone audio into one output file, tracking the
 * recording through an IDLE, STARTED and STOPPING state machine. Both capture sources draw buffers
 * from their own pools and write into port links that feed a single MediaRecorder inside a
 * MediaSession. Capture callbacks may arrive off the caller's thread, so they post messages to a
 * Handler; its callback updates camera readiness and the state and notifies the listener. Callers
 * must call onResume to create the devices, then alternate startRecord and stopRecord, and pair
 * onResume with onPause, with onDestroy releasing everything.
 */
package com.duanqu.qupai.media;

import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import java.io.File;

import unnamed.Asserts;
import unnamed.CameraControl;
import com.duanqu.qupai.quirks.Quirk;
import unnamed.DeviceQuirks;
import unnamed.PreviewRecorder;
import unnamed.PreviewTransform;
import unnamed.RecordListener;

public class Recorder9 {
    private static final String TAG = "Recorder9";
    public enum State {
        IDLE,
        STARTED,
        STOPPING
    }

    /**
     * Message codes posted to _Handler; each one is consumed by the switch in _StateCallback.
     */
    private static final int WHAT_VIDEO_PROGRESS  = 2;
    private static final int WHAT_VIDEO_CHANGE    = 4;
    private static final int WHAT_RECORDER_COMPLETION = 6;
    private static final int WHAT_RECORDER_START  = 7;
    private static final int WHAT_CAMERA_START    = 8;
    private static final int WHAT_CAMERA_STOP     = 9;
    private static final int WHAT_RECORDER_ERROR = 10;

    private final PreviewRecorder _VideoSource = new PreviewRecorder();
    private final AudioCapture _AudioSource = new AudioCapture();

    private final MediaRecorder _Recorder = new MediaRecorder();
    private final MediaSession _Session = new MediaSession();

    private final ByteBufferPool _VideoPool = new ByteBufferPool();
    private final ByteBufferPool _AudioPool = new ByteBufferPool();
    private final ByteBufferToFramePortLink _AudioLink = new ByteBufferToFramePortLink("Audio");
    private final ByteBufferToFramePortLink _VideoOutLink = new ByteBufferToFramePortLink("Video");

    private State _State = State.IDLE;
    /**
     * Crop requested by the caller; onSetup maps it through the preview transform into
     * _ContentCrop.
     */
    private final Rect _PreviewCrop = new Rect();
    private final RectF _ContentCrop = new RectF();
    private int _PreviewWidth;
    private int _PreviewHeight;
    private boolean _VideoMirrored;
    private int _VideoRotation;
    private RecordListener _Listener;


    /**
     * Only onSetup does work here; the audio pool is sized from the device's format once it is
     * known.
     */
    private final ACaptureDevice.Callback _AudioCallback  = new ACaptureDevice.Callback.Stub(){
        @Override
        public void onError(ACaptureDevice src) {

        }
        @Override
        public void onSetup(ACaptureDevice src) {
            // Each pool buffer holds 1024 sample frames, for example 16-bit stereo gives 2 * 2 *
            // 1024 = 4096 bytes.
            int byte_size = _AudioSource.getSampleDepth() / 8;
            int channel_count = _AudioSource.getChannelCount();
            _AudioPool.initialize(channel_count * byte_size * 1024, true);
        }
    };
    private boolean _CameraReady = false;

    private final ACaptureDevice.Callback _VideoCallback = new ACaptureDevice.Callback.Stub() {
        private final PreviewTransform _Transform = new PreviewTransform();

        @Override
        public void onProgress(ACaptureDevice device, int microsec) {
            _Handler.obtainMessage(WHAT_VIDEO_PROGRESS, microsec, 0)
                    .sendToTarget();
        }

        @Override
        public void onSetup(ACaptureDevice src) {
            // Runs once the camera is configured: the video pool gets one preview frame per buffer
            // and the transform gets the source geometry.
            _VideoPool.initialize(_VideoSource.getPreviewFrameSize(), false);
            int src_width      = _VideoSource.getWidth();
            int src_height     = _VideoSource.getHeight();
            int src_rotation   = _VideoSource.getOrientation();
            Camera.CameraInfo dev_inf = _VideoSource.getCameraInfo();

            _Transform.setSize(src_width, src_height);
            _Transform.setRotation(src_rotation);
            _Transform.setCameraInfo(dev_inf);

            boolean preview_to_output_flip = false;
            boolean preview_data_mirrored = false;

            // Front camera: if the device quirk says preview data is already mirrored, transform
            // mirroring is disabled and no output flip is requested; otherwise the output is
            // flagged for flipping. A rear camera leaves both flags false.
            if ( _VideoSource.getCameraInfo().facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) {
                preview_data_mirrored = DeviceQuirks.isQuirkEnabled(Quirk.FRONT_CAMERA_PREVIEW_DATA_MIRRORED);
                preview_to_output_flip = !preview_data_mirrored;
            }

            _Transform.setMirrorDisabled(preview_data_mirrored);
            _Transform.updateMatrix();

            // This lock pairs with the one in startRecord, so the size, crop, mirror flag and
            // rotation are read there as one consistent set.
            synchronized (_VideoCallback) {
                _ContentCrop.set(_PreviewCrop);
                _Transform.mapToPreview(_ContentCrop);
                _PreviewWidth = src_width;
                _PreviewHeight = src_height;
                _VideoMirrored = preview_to_output_flip;
                _VideoRotation = src_rotation;
            }
        }

        public void onDestroy(ACaptureDevice src) {
            _Handler.obtainMessage(WHAT_CAMERA_STOP)
                    .sendToTarget();
        }

        @Override
        public void onError(ACaptureDevice src) {

        }

        @Override
        public void onCreate(ACaptureDevice src) {
            // Readiness changes are passed to the handler rather than set here, so _CameraReady is
            // written only by the handler's thread and by switchCamera.
            _Handler.obtainMessage(WHAT_CAMERA_START)
                    .sendToTarget();
        }
    };

    private final Handler _Handler;
    private final Handler.Callback _StateCallback = new Handler.Callback() {
        // Returning false also lets the Handler's own handleMessage run after this callback.
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_CAMERA_START:
                    _CameraReady = true;
                    break;
                case WHAT_CAMERA_STOP:
                    _CameraReady = false;
                    break;
                case WHAT_VIDEO_PROGRESS:
                    Asserts.assertEquals(State.STARTED, _State);
                    // Progress arrives in microseconds and is passed on in milliseconds, for
                    // example 1500000 becomes 1500.
                    _Listener.onRecordFrame(msg.arg1 / 1000);
                    break;
                case WHAT_RECORDER_START:
                    _Listener.onRecordStarted(0, null);
                    break;
                case WHAT_RECORDER_COMPLETION:
                    // The recorder signals completion only after stopRecord has moved the state to
                    // STOPPING; the session is then stopped and the state goes back to IDLE.
                    Asserts.assertEquals(State.STOPPING, _State);
                    _Session.stop();
                    _State = State.IDLE;
                    int duration = (int) (_AudioLink.getDuration() / 1000);
                    _Listener.onRecordPaused(duration, null);
                    break;
            }
            return false;
        }
    };
    public State getState() {
        return _State;
    }


    public void setPreviewCrop(int left, int top, int right, int bottom) {
        _PreviewCrop.set(left,top,right,bottom);
    }

    public Recorder9() {
        _Session.addElement(_Recorder);
        _Session.addElement(_AudioLink);
        _Session.addElement(_VideoOutLink);
        _AudioSource.setSampleAlloc(_AudioPool);
        _VideoSource.setSampleAllocator(_VideoPool);
        _AudioSource.setCallback(_AudioCallback);
        _VideoSource.setCallback(_VideoCallback);
        _VideoSource.setSampleOutLink(_VideoOutLink);
        _AudioSource.setOutPortLink(_AudioLink);
        _Recorder.setVideoInLink(_VideoOutLink);
        _Recorder.setAudioInLink(_AudioLink);

        // The Handler is bound to the looper of the thread that constructs this object, so
        // listener calls are made on that thread.
        _Handler = new Handler(_StateCallback);
        _Recorder.setVideoEncoderPreset("ultrafast");
    }

    public void onResume() {
        _VideoSource.create();
        _AudioSource.create();
    }

    public boolean startRecord() {
        Asserts.assertEquals(State.IDLE, _State);

        // The completion message must be registered before prepare, as a fresh message for every
        // recording.
        _Recorder.setCompletionMessage(_Handler.obtainMessage(WHAT_RECORDER_COMPLETION));

        Rect crop = new Rect();
        int width, height;

        synchronized (_VideoCallback) {
            width  = _PreviewWidth;
            height = _PreviewHeight;
            // The float crop is truncated to ints, so 10.7 becomes 10.
            crop.left   = (int) _ContentCrop.left;
            crop.top    = (int) _ContentCrop.top;
            crop.right  = (int) _ContentCrop.right;
            crop.bottom = (int) _ContentCrop.bottom;
        }

        // Links and recorder are configured with the size taken from the last onSetup; both use
        // NV21.
        _VideoOutLink.configureVideo(width, height, ImageFormat.NV21);
        _AudioLink.configureAudio(_AudioSource.getSampleRate(), _AudioSource.getChannelCount());
        _Recorder.configureVideo(width, height, crop, ImageFormat.NV21);
        _Session.prepare();

        // The start notice is queued before the session starts, so it is delivered on the handler
        // thread after startRecord returns.
        _Handler.sendEmptyMessage(WHAT_RECORDER_START);
        _Session.start(false);

        // The sources start only after the session is running, and the state is set last.
        _AudioSource.start();
        _VideoSource.start();
        _State = State.STARTED;
        return true;
    }

    public void stopRecord() {
        Asserts.assertEquals(State.STARTED, _State);
        _VideoSource.stop();
        _AudioSource.stop();

        // The video stream is ended first, so its last sample timestamp is final before the audio
        // padding is worked out.
        _VideoOutLink.writeEOS();
        // If audio is shorter than the video end plus 66ms,
        // write extra audio samples up to that point.
        long end_time = _VideoOutLink.getLastSampleTimestamp() + 66000;
        // Example: with the last video sample at 2000000 us, end_time is 2066000 and at 44100 Hz
        // the last index is 91110; if 90000 samples were captured, 1110 padding samples are
        // written.
        long last_sample_index = (_AudioSource.getSampleRate() * end_time) / 1000000;
        int n = (int) (last_sample_index - _AudioSource.getSampleCount());
        if (n > 0) {
            _AudioLink.writeSample(n);
        }
        _AudioLink.writeEOS();

        _AudioSource.clear();
        // Progress messages still queued would fail the STARTED assertion once the state becomes
        // STOPPING, so they are dropped.
        _Handler.removeMessages(WHAT_VIDEO_PROGRESS);
        _State = State.STOPPING;
    }

    public void onPause() {
        // Pairs with onResume: the devices are destroyed, and onDestroy must still be called to
        // release them and the session.
        _VideoSource.destroy();
        _AudioSource.destroy();
    }

    public void onDestroy() {
        _VideoSource.release();
        _AudioSource.release();
        _Session.release();
    }

    public boolean isCameraReady() {
        return _CameraReady;
    }

    public void setOutputFile(File path) {
        _Recorder.setOutput(path.getAbsolutePath());
    }

    public void setListener(RecordListener listener) {
        _Listener = listener;
    }

    public int getVideoRotation() {
        return _VideoRotation;
    }

    public boolean getVideoMirrored() {
        return _VideoMirrored;
    }

    public CameraControl getCameraControl() {
        return _VideoSource.getControl();
    }
    public void setCameraControl(CameraControl camera) {
        _VideoSource.setControl(camera);
    }

    public void setSurface(SurfaceHolder holder) {
        _VideoSource.setPreviewSurface(holder);
    }

    public void switchCamera() {
        // Readiness stays false until the new camera's onCreate posts WHAT_CAMERA_START.
        _CameraReady = false;
        _VideoSource.getControl().switchCamera();
    }

}
