/*
 * Runs one voice-message recording per show(): show resets the flags, binds the views, creates a
 * new file in the record directory and starts the recorder, and can upload that file while it is
 * being recorded. A take ends by one of two paths. cancel marks it cancelled and reports a
 * discard. dismiss, unless the take is already cancelled or busy is set, marks it for sending and
 * reports a send, or a discard if the file fails validation. Both paths call finishRecording,
 * which stops the recorder, releases audio focus and works out the length passed to the listener.
 * The broadcast receiver registered in show is unregistered in dismiss.
 */
package com.alibaba.android.babylon.biz.im.widget;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.selrovel.protocol.upload.Uploader;

import java.io.File;

import unnamed.UserSession;
import unnamed.CacheTrimmer;
import unnamed.AudioFocusHelper;
import unnamed.FileUtils;
import unnamed.AudioUtils;
import unnamed.FileUploader;
import unnamed.VoiceRecordListener;
import unnamed.AudioRecorder;

/**
 * Dialog shown while recording a voice message.
 */
public class VoiceDialog extends Dialog {
    /**
     * Message codes for handler. Only SHOW_VOLUMN is posted here, and CANCEL_RECORDING is only
     * removed.
     */
    private static final int CANCEL_RECORDING = 0;
    private static final int SHOW_VOLUMN = 1;
    /**
     * Values of recordMode, which refreshState maps to a layout state.
     */
    private static final int MODE_RECORDING = 0;
    private static final int MODE_CANCEL_SEND = 1;
    private static final int MODE_LOADING = 2;

    /**
     * Values of durationMode, read by resolveDuration and finishRecording.
     */
    private static final int DURATION_MODE_NO_LIMIT = 0;
    private static final int DURATION_MODE_LIMIT = 1;

    /**
     * Marks customDuration as unset, so the limit of 60 is used instead.
     */
    private static final int DEFAULT_TIME = -9999;

    private Handler handler;
    private TextView timeText;
    private int recordMode;
    private int durationMode;
    /**
     * Set once by resolveDuration in show. finishRecording subtracts it from the limit to get the
     * reported length.
     */
    private int duration;
    private int customDuration;
    private ProgressBar progressBar;
    private TextView stateText;
    private TextView cancelText;
    private FrameLayout recordArea;
    private View volumeArea;
    private ImageView volumeLevel;
    private ImageView cancelImage;
    /**
     * Set by cancel. It blocks the send path in dismiss.
     */
    private boolean cancelled;
    /**
     * Set by dismiss. Once it is true, later calls to cancel do nothing.
     */
    private boolean shouldSend;
    private VoiceRecordListener listener;
    /**
     * When true, dismiss closes the dialog without finishing the take. This class only ever sets
     * it to false.
     */
    private boolean busy;
    private View mainArea;
    private AudioRecorder recorder;
    private File recordFile;
    /**
     * Set true by startRecording and finishRecording. With autoUpload on, it makes onRecordSend
     * report the file as already uploaded.
     */
    private boolean hasRecorded;

    private boolean autoUpload;
    private Uploader.OnFileUploadListener uploadListener;

    private BroadcastReceiver receiver;

    protected VoiceDialog() {
        super(null);
    }

    /**
     * Examples: LIMIT with customDuration 30 gives 30, LIMIT with the -9999 marker gives 60, and
     * NO_LIMIT gives 0. Any other mode leaves duration unchanged.
     */
    private void resolveDuration() {
        switch (durationMode) {
            case DURATION_MODE_NO_LIMIT:
                duration = 0;
                break;
            case DURATION_MODE_LIMIT:
                if(customDuration != DEFAULT_TIME) {
                    duration = customDuration;
                }else {
                    duration = 60;
                }
                break;
            default:
                break;
        }

    }


    /**
     * Flags and duration are reset before the listener and the views run. initViews must come
     * before refreshState, which uses the views it binds, and recording starts last.
     */
    @Override
    public void show() {
        super.show();
        registerCallReceiver();
        busy = false;
        cancelled = false;
        shouldSend = false;
        recordMode = MODE_RECORDING;
        resolveDuration();
        if (listener != null)
            listener.onRecordStart();
        initViews();
        refreshState();
        startRecording();
    }

    /**
     * Setting cancelled before finishRecording makes it report a discard. super.cancel then leads
     * on to dismiss, which skips finishing because cancelled is set and only closes the dialog and
     * unregisters the receiver.
     */
    @Override
    public void cancel() {
        if (!shouldSend) {
            handler.removeMessages(CANCEL_RECORDING);
            setCancelled(true);
            shouldSend = false;
            finishRecording();
            if (listener != null)
                listener.onRecordFinish();
            super.cancel();
        }
    }

    /**
     * Whether or not the take is finished, the dialog closes and the receiver is unregistered. An
     * exception from unregistering, such as for a receiver that was never registered, is ignored.
     */
    @Override
    public void dismiss() {
        if (!cancelled && !busy) {
            shouldSend = true;
            setCancelled(false);
            finishRecording();
            if (listener != null)
                listener.onRecordFinish();

        }
        super.dismiss();
        try {
            getContext().unregisterReceiver(receiver);
        } catch (Exception e) {
            ;
        }
    }

    private void setCancelled(boolean isCancel){
        cancelled = isCancel;
    }



    private void initViews() {
        setContentView(R.layout.voice_record_dialog);
        this.progressBar = (ProgressBar) findViewById(R.id.record_progressBar);
        this.recordArea = (FrameLayout) findViewById(R.id.record_area);
        this.volumeArea = findViewById(R.id.record_volumn_area);
        this.volumeLevel = (ImageView) findViewById(R.id.record_volumn_level);
        this.cancelText = (TextView) findViewById(R.id.cancel_text);
        this.stateText = (TextView) findViewById(R.id.record_state);
        this.timeText = (TextView) findViewById(R.id.timePicker1);
        this.cancelImage = (ImageView) findViewById(R.id.image_cancel_record);
        this.mainArea = findViewById(R.id.record_main_area);
    }

    /**
     * Used in MODE_RECORDING: it hides the record area and shows a determinate progress bar.
     */
    private void showProgressState() {
        recordArea.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(false);
    }

    /**
     * Replaces the cancel image with the cancel prompt. The volume area is shown in every mode
     * except MODE_LOADING.
     */
    public void showCancelHint() {
        recordArea.setVisibility(View.VISIBLE);
        if(recordMode != MODE_LOADING)
            volumeArea.setVisibility(View.VISIBLE);
        cancelImage.setVisibility(View.GONE);
        cancelText.setVisibility(View.VISIBLE);
        cancelText.setText(R.string.psms_cancel_send_prom);
    }


    public void refreshState() {
        switch (recordMode) {
            case MODE_RECORDING:
                showProgressState();
                break;

            case MODE_CANCEL_SEND:
            case MODE_LOADING:
                showCancelHint();
                break;

            default:
                break;
        }
    }

    /**
     * When no listener is set, everything after releasing audio focus is skipped, including the
     * hasRecorded update. Example: with LIMIT, customDuration 30 and duration 12, the reported
     * length is 30 - 12 = 18. With the unset marker the base is 60, and with NO_LIMIT duration is
     * passed unchanged.
     */
    private void finishRecording() {
        recorder.stop(recordFile);
        AudioFocusHelper.abandonAudioFocus(getContext());
        if (listener != null) {
            int factDuration = duration;
            if(DURATION_MODE_LIMIT == durationMode) {
                if(customDuration != DEFAULT_TIME)
                    factDuration = customDuration - duration;
                else {
                    factDuration = 60- duration;
                }
            }
            final int tempfactDuration = factDuration;
            // The cancelled and shouldSend branches are tested separately; cancel and dismiss each
            // set the two flags to opposite values.
            if (cancelled) {
                if (recordFile != null) {
                    FileUploader.cancelUpload(recordFile.getAbsolutePath());
                }
                listener.onRecordDiscard(factDuration, recordFile);
            }
            if (shouldSend) {
                // A file that fails validation is discarded rather than sent, and its upload is
                // cancelled as well.
                if (AudioUtils.isRecordingValid(getContext(), recordFile)) {//check whether the record file is available
                    if(autoUpload && hasRecorded)//file is marked as already uploaded when auto upload is on
                        listener.onRecordSend(tempfactDuration, recordFile, true, null);
                    else {
                        listener.onRecordSend(factDuration, recordFile, false, null);
                    }
                }
                else {
                    if (recordFile != null) {
                        FileUploader.cancelUpload(recordFile.getAbsolutePath());
                    }
                    listener.onRecordDiscard(factDuration, recordFile);
                }
            }
            hasRecorded = true;
        }
    }

    private void startRecording() {

        // The name includes the current time in milliseconds, so each take gets its own .amr file.
        // Missing parent directories are created before recording starts.
        recordFile = new File(FileUtils.getRecordDir(getContext()), "record"+ System.currentTimeMillis() +".amr");
        File parentFile = recordFile.getParentFile();
        if(parentFile != null && !parentFile.exists())
            parentFile.mkdirs();

        CacheTrimmer.startTrimming(FileUtils.getRecordDir(getContext()), 20000000, 1000000);
        // Any Throwable from starting is caught and shown as a toast. The method then carries on:
        // the volume message is still posted and an auto upload still starts.
        try {
            recorder.start(3, recordFile, getContext());
            AudioFocusHelper.requestAudioFocus(getContext());
        } catch (Throwable t) {
            Context context = getContext();
            Toast.makeText(context, context.getText(R.string.record_access_denied), Toast.LENGTH_LONG).show();
        }

        Message msg = handler.obtainMessage(SHOW_VOLUMN);
        handler.sendMessageDelayed(msg, 600L);
        hasRecorded = true;

        // Uploads with the session's access token while the file is still being written, so
        // finishRecording can report it as already uploaded.
        if(autoUpload)
            FileUploader.upload(UserSession.getInstance().getAccessToken(), recordFile, uploadListener);
    }

    /**
     * Covers the VoIP-start, ringing and screen-off actions. dismiss undoes this registration.
     */
    private void registerCallReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alibaba.android.babylon.action.voipstart");
        filter.addAction("CALL_STATE_RINGING");
        filter.addAction("android.intent.action.SCREEN_OFF");

        getContext().registerReceiver(receiver, filter);
    }
}
