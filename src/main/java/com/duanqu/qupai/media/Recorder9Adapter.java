/*
 * Wraps a Recorder9 set to a 480x480 preview crop, with a 480 target size and 15 fps on the
 * camera. It sits between the recorder and a target RecordListener: it builds a VideoBean for each
 * recording from the output path and the recorder's rotation and mirroring, and adds a
 * duration-limit check on every frame. The target listener must be set before recording, since
 * every forwarded callback calls it directly.
 */
package com.duanqu.qupai.media;

import android.content.Context;
import android.view.SurfaceHolder;

import com.duanqu.qupai.bean.VideoBean;

import java.io.File;

import unnamed.CameraControl;
import unnamed.PreviewChangeListener;
import unnamed.RecordListener;

public class Recorder9Adapter {

    private final Recorder9 _Recorder = new Recorder9();
    private final RecordListener _RecordListener = new RecordListener() {

        public void onSetupError() {
        }

        @Override
        public void onRecordStarted(long duration, VideoBean mediaDesc) {
            // Builds a new description for each recording from the path given to startRecord; its
            // size matches the fixed preview crop, and the start duration forwarded is always 0.
            _MediaDesc = new VideoBean();
            _MediaDesc.videoFile = _OutputPath.getAbsolutePath();
            _MediaDesc.videoWidth = 480;
            _MediaDesc.videoHeight = 480;
            _MediaDesc.rotation = _Recorder.getVideoRotation();
            _MediaDesc.mirrored = _Recorder.getVideoMirrored();
            _TargetListener.onRecordStarted(0L, _MediaDesc);
        }

        @Override
        public void onRecordFrame(long duration) {
            _TargetListener.onRecordFrame(duration);
            // Checked on every frame, so onRecordToMaxTimes repeats for each frame past the limit;
            // while the limit is still 0, any positive duration triggers it.
            if (duration > _DurationLimit) {
                _TargetListener.onRecordToMaxTimes();
            }
        }

        @Override
        public void onRecordPaused(long duration, VideoBean mediaDesc) {
            // Relies on onRecordStarted having created _MediaDesc for this recording.
            _MediaDesc.videoTimes = duration;
            _TargetListener.onRecordPaused(duration, _MediaDesc);
        }

        @Override
        public void onRecordToMaxTimes() {
            _TargetListener.onRecordToMaxTimes();
        }

        public void onRecordError() {
        }

    };

    private final PreviewChangeListener _PreviewListener = new PreviewChangeListener() {

        @Override
        public void onPreviewChanged(CameraControl cam) {
        }
    };

    private File _OutputPath;
    private CameraControl _CameraControl;
    private int _DurationLimit;
    private VideoBean _MediaDesc;
    private RecordListener _TargetListener;

    public Recorder9Adapter() {
        _Recorder.setListener(_RecordListener);
        _Recorder.setPreviewCrop(0, 0, 480, 480);
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        _Recorder.setSurface(holder);
    }

    /**
     * Fixes the camera's target size and frame rate, then calls setup so subclasses can adjust the
     * camera and recorder.
     */
    public void setCameraControl(CameraControl cc) {
        _Recorder.setCameraControl(cc);
        _CameraControl = cc;
        _CameraControl.setTargetSize(480);
        _CameraControl.setFrameRate(15);
        setup(cc, _Recorder);
    }

    protected void setup(CameraControl cameraControl, Recorder9 recorder) {
        
    }

    public void setOnRecordListener(RecordListener listener) {
        _TargetListener = listener;
    }

    public void setMaxRecordTimes(int duration) {
        _DurationLimit = duration;
    }

    public void setMute(boolean b) {

    }

    /**
     * Check if the recorder is back in the idle state
     */
    public boolean isCompleted() {
        return _Recorder.getState() == Recorder9.State.IDLE;
    }

    public void onResume(Context context) {
        _Recorder.onResume();
    }

    public void onPause() {
        _Recorder.onPause();

    }

    public void onDestroy() {
        _Recorder.onDestroy();
    }

    public void switchCamera() {
        _Recorder.switchCamera();
    }

    /**
     * The path is stored before starting because onRecordStarted reads it.
     */
    public boolean startRecord(File path, int mRecordDelay) {
        _OutputPath = path;
        _Recorder.setOutputFile(path);
        return _Recorder.startRecord();
    }

    /**
     * Pausing is done by stopping the underlying recorder.
     */
    public void pauseRecord() {
        _Recorder.stopRecord();
    }

    public Recorder9 getImpl() {
        return _Recorder;
    }

}
