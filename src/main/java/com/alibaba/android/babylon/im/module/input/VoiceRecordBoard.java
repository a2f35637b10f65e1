/*
 * A press-and-hold voice recorder panel. Pressing the mic button starts an AudioRecorder on a new
 * file, and a Handler runs a once-per-second timer. The recording then ends in one of four ways:
 * release inside the button, release outside it, the duration limit, or a screen-off or call
 * broadcast. A FileDownloadListener gets onDownloadStart at the press, then onDownloadResult for a
 * kept recording or onDownloadComplete for a cancelled or invalid one. The completed and cancelled
 * flags, cleared in resume, choose the callback in finishRecording and stop the timer. canStart
 * blocks a new press until a delayed MESSAGE_RESET, and sound levels resize four bar and wave
 * views.
 */
package com.alibaba.android.babylon.im.module.input;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.selrovel.protocol.upload.Uploader;
import com.selrovel.protocol.upload.UploaderExtra;

import java.io.File;
import java.util.Map;

import unnamed.AudioFocusHelper;
import unnamed.AudioRecorder;
import unnamed.AudioUtils;
import unnamed.CacheTrimmer;
import unnamed.DisplayUtils;
import unnamed.FileDownloadListener;
import unnamed.FileUploader;
import unnamed.FileUtils;
import unnamed.UserSession;

public class VoiceRecordBoard extends RelativeLayout {
    /**
     * 1s
     */
    private static final long TIME_INTERVAL = 1000L;

    private Context context;
    private ImageView micButton;
    private ImageView pulseView;
    private TextView timeText;
    private TextView hintText;
    private WaveImageView upperWave;
    private WaveImageView lowerWave;
    private ImageView leftBar;
    private ImageView rightBar;

    /**
     * Seconds counted so far. resume sets it to 0, and each updateTimer pass that stays under the
     * limit raises it by one.
     */
    private int elapsedSeconds = 0;
    /**
     * Recording limit in seconds. The value -9999 turns off the check in updateTimer.
     */
    private int maxSeconds = 60;
    /**
     * True from a press that starts a recording until resetUi. It gates the tick and the release
     * handling.
     */
    private boolean recording;
    /**
     * The mic button's rectangle in its own coordinates, built on the first touch and then reused.
     * It tells whether the finger is still over the button.
     */
    private Rect buttonBounds;
    private AudioRecorder recorder;
    private FileDownloadListener listener;
    /**
     * Set when the limit ends the recording, while cancelRecording sets cancelled instead. resume
     * clears both, and either one stops updateTimer.
     */
    private boolean completed;
    private boolean cancelled;
    private Animator startAnimator, stopAnimator;
    private boolean canStart = true;
    private static final int MESSAGE_TIMER = 0;
    private static final int MESSAGE_TICK = 1;
    private static final int MESSAGE_RESET = 3;
    /**
     * File of the current recording. It is named in startRecording and passed to the recorder, the
     * uploader and the listener callbacks.
     */
    private File outputFile;
    private boolean realTimeUpload = false;
    private Uploader.OnFileUploadListener uploadListener;
    /**
     * True at the start of each recording and cleared only by the upload listener's onFailed.
     * finishRecording reads it to report whether the real-time upload worked.
     */
    private boolean uploadOk = true;

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * created the view. All timer and reset work goes through it.
     */
    private final Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_TIMER:
                    // arg1 holds the second count to display, set when the message was posted.
                    updateTimer(msg.arg1);
                    break;

                case MESSAGE_TICK:
                    // The first tick, posted one second after startRecording, starts the
                    // MESSAGE_TIMER chain that updateTimer keeps posting.
                    if (isRecording()) {
                        scheduleTick();
                    }
                    break;

                // Sent one second after a recording ends, so a fast second press cannot start a new
                // recording before the last one is torn down.
                case MESSAGE_RESET:
                    canStart = true;
                    break;

                default:
                    break;
            }
        };
    };

    /**
     * Registered in resume and unregistered in resetUi. It ends the recording on screen-off, on
     * the voip-start action or on the CALL_STATE_RINGING action.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // True unless both flags are set. cancelRecording does nothing once completed is true.
            if (!completed || !cancelled) {
                cancelRecording();
                resetUi();
                handler.sendEmptyMessageDelayed(MESSAGE_RESET, 1000);
            }
        }
    };

    /**
     * Inflates and wires the views, creates the recorder with its level listener, then attaches
     * the touch handler.
     */
    public VoiceRecordBoard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        initRecorder();
        initTouch();
    }

    public VoiceRecordBoard(Context context) {
        this(context, null);
    }

    public VoiceRecordBoard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.ot, this, true);
        micButton = (ImageView) findViewById(R.id.ajw);
        pulseView = (ImageView) findViewById(R.id.ajv);
        timeText = (TextView) findViewById(R.id.ak2);
        hintText = (TextView) findViewById(R.id.ak1);
        upperWave = (WaveImageView) findViewById(R.id.ajx);
        lowerWave = (WaveImageView) findViewById(R.id.ajz);
        leftBar = (WaveImageView) findViewById(R.id.ajy);
        rightBar = (WaveImageView) findViewById(R.id.ak0);
        // startAnimator pulses pulseView on a press. Its end sets drawable t9 and its cancel sets
        // drawable ce, and resetUi cancels it before starting stopAnimator.
        startAnimator = AnimatorInflater.loadAnimator(this.context, R.animator.i);
        startAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                pulseView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                micButton.setBackgroundResource(R.drawable.t9);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                micButton.setBackgroundResource(R.drawable.ce);
            }
        });

        startAnimator.setTarget(pulseView);

        // stopAnimator sets the ce background as it starts and hides pulseView when it ends.
        stopAnimator = AnimatorInflater.loadAnimator(this.context, R.animator.j);
        stopAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                micButton.setBackgroundResource(R.drawable.ce);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                pulseView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        stopAnimator.setTarget(pulseView);
    }

    private void initRecorder() {
        recorder = new AudioRecorder();
        recorder.setLevelListener(levelListener);
    }

    private void startRecording() {
        // The extension matches the recorder format code chosen below: .aac with code 6 on
        // JellyBean or later, .amr with code 3 before that.
        String ext;
        if (AudioUtils.isJellyBeanOrLater()) {
            ext = ".aac";
        } else {
            ext = ".amr";
        }
        // Named by the current time in milliseconds, so successive recordings get separate files.
        outputFile = new File(FileUtils.getRecordDir(getContext()),
                        "record" + System.currentTimeMillis() + ext);

        File parent = outputFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        CacheTrimmer.startTrimming(FileUtils.getRecordDir(getContext()),
                20000000, 1000000);
        try {
            if (AudioUtils.isJellyBeanOrLater()) {
                recorder.start(6, outputFile, getContext());
            } else {
                recorder.start(3, outputFile, getContext());
            }

            AudioFocusHelper.requestAudioFocus(getContext());
        } catch (Throwable e) {
            Toast.makeText(context, context
                    .getText(R.string.a0o), Toast.LENGTH_LONG).show();
        }
        Message msg = handler.obtainMessage(MESSAGE_TICK);
        handler.sendMessageDelayed(msg, TIME_INTERVAL);
        DisplayUtils.vibrate(context, 60L);
        showLevelBars();
        // Reset for each recording, so an earlier upload failure does not carry over.
        uploadOk = true;
        if (realTimeUpload) {
            // The upload starts while the file is still being written. uploadListener, created in
            // setIsRealTimeUploadMode, only records failures.
            FileUploader.upload(UserSession.getInstance().getAccessToken(), outputFile, uploadListener);
        }
    }

    /**
     * Shows one second past the stored count. updateTimer then raises the count and chains the
     * MESSAGE_TIMER messages.
     */
    private void scheduleTick() {
        updateTimer(elapsedSeconds + 1);
    }

    /**
     * Ends recording and restores the resting look. It must run only after resume has registered
     * screenReceiver, because unregisterReceiver throws IllegalArgumentException for a receiver
     * that is not registered.
     */
    private void resetUi() {
        context.unregisterReceiver(screenReceiver);
        micButton.setImageResource(R.drawable.aa2);
        startAnimator.cancel();
        stopAnimator.start();
        recording = false;
        timeText.setText("00:00");
        timeText.setTextColor(getResources().getColor(R.color.gf));
        hintText.setVisibility(View.GONE);
        hideLevelBars();
    }

    /**
     * Stops the recorder and releases audio focus, then picks a callback from the flags. cancelled
     * cancels any upload and sends onDownloadComplete. completed sends onDownloadResult for a
     * valid file, with true only if real-time upload was on and no upload failed, and
     * onDownloadComplete for an invalid file. With neither flag set, as on a release inside the
     * button, nothing is sent here.
     */
    private void finishRecording() {
        // Drops pending MESSAGE_TIMER messages so the timer does not tick after the recorder
        // stops.
        handler.removeMessages(MESSAGE_TIMER);
        recorder.stop(outputFile);
        AudioFocusHelper.abandonAudioFocus(getContext());

        if (listener != null) {
            if (cancelled) {
                if (outputFile != null) {
                    FileUploader.cancelUpload(outputFile.getAbsolutePath());
                }
                listener.onDownloadComplete(elapsedSeconds, outputFile);
            }

            if (completed) {
                if (AudioUtils.isRecordingValid(getContext(), outputFile)) {
                    if (realTimeUpload && uploadOk) {
                        listener.onDownloadResult(elapsedSeconds, outputFile,
                                true, null);
                    } else {
                        listener.onDownloadResult(elapsedSeconds, outputFile,
                                false, null);
                    }
                } else {
                    if (outputFile != null) {
                        FileUploader.cancelUpload(outputFile.getAbsolutePath());
                    }
                    listener.onDownloadComplete(elapsedSeconds, outputFile);
                }
            }
            uploadOk = true;
        }
    }

    /**
     * A recording the limit has already finished is not reported again as cancelled.
     */
    private void cancelRecording() {
        if (!completed) {
            handler.removeMessages(MESSAGE_TIMER);
            cancelled = true;
            completed = false;
            finishRecording();
        }
    }

    /**
     * The upload listener is created once and kept. Turning the mode off leaves it in place, but
     * startRecording then stops uploading.
     */
    public void setIsRealTimeUploadMode(boolean isRealTimeUpload) {
        realTimeUpload = isRealTimeUpload;
        if (realTimeUpload && uploadListener == null) {
            uploadListener = new Uploader.OnFileUploadListener() {

                @Override
                public void onUploadProcess(UploaderExtra extra, int ratio, int speed) {
                }

                @Override
                public void onSuccess(Map<String, String> resMapping) {
                }

                @Override
                public void onFailed(UploaderExtra extra, String errorDesc) {
                    uploadOk = false;
                }
            };
        }
    }

    private void registerScreenReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction("com.alibaba.android.babylon.action.voipstart");
        intentFilter.addAction("CALL_STATE_RINGING");
        context.registerReceiver(screenReceiver, intentFilter);
    }

    /**
     * Runs at each accepted press, before startRecording. Its receiver registration is paired with
     * the unregister in resetUi.
     */
    public void resume() {
        Log.e("VoiceRecordBoard", "resume");
        completed = false;
        cancelled = false;
        elapsedSeconds = 0;
        registerScreenReceiver();
    }

    /**
     * The parameter shadows the field: it only sets the text, while the limit check and the next
     * message use the field. With limit 60, the first tick passes 1 while the field is 0: the text
     * shows 00:01, 60 - 0 = 60 remains, the field becomes 1 and 2 is posted. On the call after the
     * field reaches 60, the check gives 0 and the recording completes.
     */
    private void updateTimer(int elapsedSeconds) {
        if (completed || cancelled) {
            return;
        }
        int minutes = elapsedSeconds / 60;
        int second = elapsedSeconds % 60;
        // The format starts with a space, so 65 seconds shows as " 01:05".
        timeText.setText(String.format(" %02d:%02d", minutes <= 0 ? 0 : minutes, second));

        // -9999 means no duration limit
        if (maxSeconds != -9999) {
            int cnt = maxSeconds - this.elapsedSeconds;
            // Limit reached. completed makes finishRecording send the result, and the delayed
            // MESSAGE_RESET re-enables presses just as a release does.
            if (cnt <= 0) {
                completed = true;
                cancelled = false;
                finishRecording();
                resetUi();
                handler.sendEmptyMessageDelayed(MESSAGE_RESET, 1000);
                return;
            }
        }

        this.elapsedSeconds ++;
        if (completed || cancelled) {
            return;
        }

        // Posts the next second only while the recorder reports state 1; otherwise the timer stops
        // here.
        if (recorder.getState() == 1) {
            Message msg = handler.obtainMessage(MESSAGE_TIMER);
            msg.arg1 = this.elapsedSeconds + 1;
            handler.sendMessageDelayed(msg, TIME_INTERVAL);
        }
    }

    public void setVoiceRecordListener(final FileDownloadListener listener) {
        this.listener = listener;
    }

    public boolean isRecording() {
        return recording;
    }

    private void handleTouch(MotionEvent event) {
        // Touch coordinates are relative to micButton, since the listener is attached to it.
        if (buttonBounds == null) {
            buttonBounds = new Rect();
            buttonBounds.set(0, 0, micButton.getWidth(), micButton.getHeight());
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!isRecording()) {
                    // Stays false from a press until the MESSAGE_RESET sent after the recording ends.
                    if (canStart) {
                        // recording and canStart are set before resume and startRecording, so a
                        // repeated DOWN is ignored.
                        startAnimator.start();
                        hintText.setTextColor(context.getResources().getColor(R.color.b2));
                        hintText.setVisibility(View.VISIBLE);
                        timeText.setTextColor(getResources().getColor(R.color.gh));
                        recording = true;
                        canStart = false;
                        if (listener != null) {
                            listener.onDownloadStart();
                        }
                        resume();
                        startRecording();
                    }
                }
                break;

            // All three actions end the recording, and the last position decides whether it is
            // cancelled or kept.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                if (recording) {
                    if (!buttonBounds.contains((int) x, (int) y)) {
                        cancelRecording();
                    } else {
                        // Both flags are clear here, so finishRecording sends nothing. The result
                        // is reported below with the path and the real-time flag, not with
                        // uploadOk.
                        finishRecording();
                        if (listener != null) {
                            listener.onDownloadResult(elapsedSeconds, outputFile,
                                    realTimeUpload, outputFile.getAbsolutePath());
                        }
                    }
                    resetUi();

                    // canStart comes back one second later through MESSAGE_RESET.
                    Message msg = handler.obtainMessage(MESSAGE_RESET);
                    handler.sendMessageDelayed(msg, 1000);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Only the hint and button image change here; the cancel decision is made at
                // release.
                if (!buttonBounds.contains((int) x, (int) y)) {
                    hintText.setText(context.getString(R.string.a10));
                    hintText.setTextColor(context.getResources().getColor(R.color.gg));
                    micButton.setImageResource(R.drawable.aa1);
                } else {
                    hintText.setText(context.getString(R.string.so));
                    hintText.setTextColor(context.getResources().getColor(R.color.gf));
                    micButton.setImageResource(R.drawable.aa2);
                }
                break;

            default:
                break;
        }
    }

    private void initTouch() {
        micButton.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleTouch(event);
                // Consuming every event keeps the MOVE and UP events of the gesture coming to this
                // button.
                return true;
            }
        });
    }

    /**
     * Heights in pixels, computed lazily on first use; -1 means not yet computed.
     */
    private int maxHeight = -1;
    private int stepHeight = -1;

    private void computeSizes() {
        maxHeight = DisplayUtils.dipToPx(context, 64.0F);
        // Eight steps fill a bar. For example, at 2 px per dp maxHeight is 128 and stepHeight is
        // 16.
        stepHeight = maxHeight / 8;
    }

    private int currentHeight = 0;

    private AudioRecorder.LevelListener levelListener = new AudioRecorder.LevelListener() {

        @Override
        public void onLevelChanged(int level) {
            if (stepHeight == -1) {
                computeSizes();
            }

            // A bar is level steps plus one pixel, capped at maxHeight. With step 16, level 3
            // gives 49, and level 8 gives 129, which is capped to 128. Negative levels are
            // ignored.
            if (level >= 0) {
                currentHeight = stepHeight * level + 1;
                if (currentHeight > maxHeight) {
                    currentHeight = maxHeight;
                }
                RelativeLayout.LayoutParams lp = (LayoutParams) leftBar.getLayoutParams();
                lp.height = currentHeight;
                leftBar.setLayoutParams(lp);
                leftBar.invalidate();

                RelativeLayout.LayoutParams lp1 = (LayoutParams) rightBar.getLayoutParams();
                lp1.height = currentHeight;
                rightBar.setLayoutParams(lp1);
                rightBar.invalidate();

                RelativeLayout.LayoutParams lp2 = (LayoutParams) upperWave.getLayoutParams();
                // Waves take the remainder, so each bar plus wave pair always adds up to
                // maxHeight.
                lp2.height = maxHeight - currentHeight;
                upperWave.setLayoutParams(lp2);
                upperWave.invalidate();

                RelativeLayout.LayoutParams lp3 = (LayoutParams) lowerWave.getLayoutParams();
                lp3.height = maxHeight - currentHeight;
                lowerWave.setLayoutParams(lp3);
                lowerWave.invalidate();
            }
        }
    };

    /**
     * Bars start at zero height for each recording, and the level listener grows them.
     */
    private void showLevelBars() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) leftBar.getLayoutParams();
        lp.height = 0;
        leftBar.setLayoutParams(lp);
        leftBar.invalidate();

        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) rightBar.getLayoutParams();
        lp1.height = 0;
        rightBar.setLayoutParams(lp1);
        rightBar.invalidate();

        rightBar.setVisibility(View.VISIBLE);
        leftBar.setVisibility(View.VISIBLE);
    }

    private void hideLevelBars() {
        // Waves need maxHeight even if no level has been reported yet.
        if (stepHeight == -1) {
            computeSizes();
        }
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) upperWave.getLayoutParams();
        lp2.height = maxHeight;
        upperWave.setLayoutParams(lp2);
        upperWave.invalidate();

        RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) lowerWave.getLayoutParams();
        lp3.height = maxHeight;
        lowerWave.setLayoutParams(lp3);
        lowerWave.invalidate();

        rightBar.setVisibility(View.GONE);
        leftBar.setVisibility(View.GONE);
    }
}
