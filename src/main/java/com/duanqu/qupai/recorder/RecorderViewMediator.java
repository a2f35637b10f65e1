/*
 * Connects the recording screen's buttons to a recorder and a clip session. Holding the capture
 * button starts a clip and releasing or cancelling the touch stops it. A small state machine
 * (IDLE, STARTED, STOPPING) guards these calls. The move from STOPPING back to IDLE waits for an
 * outside call to onRecordStopped, which records again at once if the button is still held.
 * refresh() recomputes which buttons are enabled from the session's segments and remaining time,
 * so it should run whenever the clips change.
 */
package com.duanqu.qupai.recorder;

import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupai.bean.VideoBean;
import com.duanqu.qupai.media.Recorder9Adapter;

import java.io.File;
import java.util.List;

import unnamed.R2;
import unnamed.RecordSession;
import unnamed.TestAssertions;
import unnamed.Logger3;
import unnamed.FileUtils2;
import unnamed.TimelineClipView;
import unnamed.VideoFileManager;

public class RecorderViewMediator {

    private final View rootView;

    private final VideoFileManager gallery;
    private final ImageView galleryButton;
    private final View captureButton;
    private final CheckBox deleteLastCheckBox;
    private final View switchCameraButton;
    private final Recorder9Adapter recorder;
    private final RecordSession clipManager;

    private TimelineClipView recordListener;

    /**
     * Forwards the checkbox state to the session's setLastSelected, so checking the box marks the
     * last segment as selected and unchecking clears it.
     */
    private final CompoundButton.OnCheckedChangeListener deleteLastListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            clipManager.setLastSelected(isChecked);
        }
    };

    /**
     * Passes the checked state straight to recorder.setMute.
     */
    private final CompoundButton.OnCheckedChangeListener muteListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            recorder.setMute(isChecked);
        }
    };

    /**
     * Every id looked up here must exist in root; findViewById returns null for a missing id and
     * the calls that follow would throw.
     */
    public RecorderViewMediator(View root,
                 final VideoFileManager gallery,
                 Recorder9Adapter recorder,
                 RecordSession clip) {

        this.rootView = root;
        this.gallery = gallery;
        this.recorder = recorder;
        this.clipManager   = clip;

        galleryButton = (ImageView)root.findViewById(R2.Ids.btn_gallery);
        galleryButton.setImageResource(R2.Drawable2.import_btn);
        TextView galleryButtonText = (TextView) root.findViewById(R2.Ids.btn_gallery_text);

        // Build.VERSION.SDK holds the numeric API level as a string, so parseInt turns it into a
        // level that can be compared with ICE_CREAM_SANDWICH.
        String sdkVersion = Build.VERSION.SDK;
        boolean showGallery = (Integer.parseInt(sdkVersion) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
        if (!showGallery) {// API 14 以下不显示图库按钮及文字
            galleryButton.setVisibility(View.GONE);
            galleryButtonText.setVisibility(View.GONE);
        }

        captureButton = root.findViewById(R2.Ids.btn_capture);
        deleteLastCheckBox = (CheckBox) root.findViewById(R2.Ids.btn_delete_last_clip);
        deleteLastCheckBox.setOnCheckedChangeListener(deleteLastListener);
        switchCameraButton = root.findViewById(R2.Ids.btn_switch_camera);

        // captureTouchListener is declared further down, but field initializers run before the
        // constructor body, so it is already set here.
        captureButton.setOnTouchListener(captureTouchListener);
    }

    public void setRecordListener(TimelineClipView bar) {
        this.recordListener = bar;
    }

    /**
     * The list argument is ignored; refresh reads the segments from the session itself.
     */
    public void onVideosChanged(List<VideoBean> videos) {
        refresh();
    }

    private boolean hasGalleryButton() {
        return galleryButton != null;
    }
    /**
     * Import from the gallery is offered only while the session is empty: any recorded segment
     * disables the button and switches to the alternate image.
     */
    private void updateGalleryButton(List<VideoBean> videos) {
        if(hasGalleryButton()) {
            if(videos.size() > 0) {
                galleryButton.setImageResource(R2.Drawable2.import_btn_a);
                galleryButton.setEnabled(false);
            }else{
                galleryButton.setImageResource(R2.Drawable2.import_btn);
                galleryButton.setEnabled(true);
            }
        }
    }

    /**
     * With no segments there is nothing to delete, so the box is disabled and also unchecked so a
     * stale selection does not survive.
     */
    private void updateDeleteLastButton(){
        boolean session_empty = this.clipManager.getSegments().isEmpty();
        deleteLastCheckBox.setEnabled(!session_empty);
        if(session_empty){
            deleteLastCheckBox.setChecked(false);
        }
    }

    private void onClipsUpdated(){
    }

    private void updateDuration(){
        int duration = this.clipManager.getRecordedTime() / 1000;
    }

    /**
     * Capture stays enabled only while remaining time is above zero; at 0 or below the button is
     * disabled.
     */
    private void updateCaptureButton(){ //按钮是否可以按
        captureButton.setEnabled(this.clipManager.getRemainingTime()>0);
    }

    public void refresh() {
        List<VideoBean> videos = this.clipManager.getSegments();
        updateGalleryButton(videos);
        updateDeleteLastButton();
        onClipsUpdated();
        updateDuration();
        updateCaptureButton();
    }

    public void uncheckDeleteLast() {
        deleteLastCheckBox.setChecked(false);
    }

    /**
     * Expects to be called after pauseRecord completes, so the state must be STOPPING. If the user
     * pressed again before the stop finished, the second ACTION_DOWN was ignored because the state
     * was not IDLE, but the button is still pressed. That is why recording restarts here.
     */
    public void onRecordStopped(){
        TestAssertions.assertEquals(State.STOPPING, state);
        state = State.IDLE;
        switchCameraButton.setEnabled(true);
        if(captureButton.isPressed()){
            startRecord();
        }
    }

    public void setGalleryClickListener(View.OnClickListener listener) {
        galleryButton.setOnClickListener(listener);
    }

    enum State {
        IDLE,
        STARTED,
        STOPPING
    }

    private State state = State.IDLE;

    /**
     * Checks run in order: state must be IDLE, the camera ready, time left, a temp file created
     * and the SD card mounted. Only a successful startRecord moves to STARTED and locks the camera
     * switch. Any refusal leaves the state IDLE, so a later ACTION_UP only logs.
     */
    public void startRecord() {
        if(state != State.IDLE){
            Logger3.error("RecorderViewMediator", "ignore start request in " + state);
        }else if(recorder.getImpl().isCameraReady()){

            if(this.clipManager.getRemainingTime()<=0){
                // A fresh Exception is passed only so the log carries the stack trace of whoever
                // asked to start.
                Logger3.infoWithThrowable("RecorderViewMediator",
                        "duration limit has been reached", new Exception());
                return;
            }

            File output = this.gallery.createTempFile(".mp4");

            if(output == null) {
                Toast.makeText(rootView.getContext(), R2.Strings2.no_sdcard_exit, Toast.LENGTH_SHORT).show();
                return;
            }
            if(!FileUtils2.isSdCardMounted()) {
                Toast.makeText(rootView.getContext(), R2.Strings2.no_sdcard_exit, Toast.LENGTH_SHORT).show();
            } else {
                // Capping the recorder at the session's remaining time keeps one clip from running
                // past the session limit.
                recorder.setMaxRecordTimes(this.clipManager.getRemainingTime());
                boolean succ = recorder.startRecord(
                        output, 0
                );

                if (!succ) {
                    showCameraFailure();
                } else {
                    switchCameraButton.setEnabled(false);
                    state = State.STARTED;
                }
            }
        }else{
            Logger3.warn("RecorderViewMediator", "ignore start request because camera is not ready");
        }
    }

    /**
     * Only a STARTED recording can be stopped. The state becomes STOPPING, not IDLE, and start
     * requests are refused until onRecordStopped arrives.
     */
    public void stopRecord() {
        if (state != State.STARTED) {
            Logger3.error("RecorderViewMediator", "recorder stop request in " + state);
        } else {
            state = State.STOPPING;
            recorder.pauseRecord();
        }
    }

    private void showCameraFailure() {
        Toast toast = Toast.makeText(rootView.getContext(), R2.Strings2.message_camera_acquisition_failure, Toast.LENGTH_SHORT);
        // Shows the toast at the top, centred horizontally, and centres the text inside its
        // message view.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        ((TextView) toast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
        toast.show();
    }

    public View.OnTouchListener getCaptureTouchListener(){
        return captureTouchListener;
    }

    /**
     * Returns true for every event so the button keeps getting the rest of the gesture after
     * ACTION_DOWN. The pressed flag set here is what onRecordStopped checks to decide whether to
     * restart.
     */
    private final View.OnTouchListener captureTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getActionMasked()){
                case MotionEvent.ACTION_DOWN:
                    startRecord();
                    captureButton.setPressed(true);
                    break;
                // A cancelled gesture, for example one taken over by a parent view, is treated
                // like a release so recording still stops.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    captureButton.setPressed(false);
                    stopRecord();
                    break;
            }
            return true;
        }
    };

    /**
     * Clearing the pressed flag before stopRecord means the coming onRecordStopped will not
     * restart recording.
     */
    public void resetCapture() {
        captureButton.setEnabled(false);
        captureButton.setPressed(false);
        stopRecord();
    }
    /**
     * The duration argument is ignored; updateDuration reads the recorded time from the session.
     */
    public void onClipDurationChanged(long clip_duration){
        updateDuration();
    }

}
