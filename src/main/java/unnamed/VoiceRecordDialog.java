/*
 * Shows a non-touchable popup over an anchor view while recording audio to a new file. It shows a
 * progress bar first and, 600 ms later, a seconds counter that counts up from 0 or down from a
 * limit. show starts everything in turn: a wake lock, a receiver for screen-off and two other
 * broadcast actions, the listener's onStart, the popup and the recorder. Ticks are Handler
 * messages, re-posted each second while recording. stop ends normally after a one-second delay,
 * cancel or one of the broadcasts ends at once, and setShowAnchor must be called before show.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.babylon.R;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Popup that records a voice message and shows the elapsed or remaining seconds.
 */
public class VoiceRecordDialog {
    private static final String TAG = VoiceRecordDialog.class.getSimpleName();
    private Handler handler = new Handler();
    private RecordListener listener = null;
    protected Context context;
    protected PopupWindow popupWindow;
    protected WindowManager windowManager;
    private AudioRecorder recorder;
    private boolean isCancelled = false;
    private ProgressBar progressBar;
    private View resultLayout;
    private ImageView volumeImage;
    private TextView countText;
    protected View contentView;
    private File recordFile;
    /**
     * 0 counts up, 1 counts down; fixed at construction.
     */
    private final int recordMode;
    /**
     * Counter shown in the popup: seconds elapsed in mode 0, seconds left in mode 1.
     */
    private int recordSeconds;
    private boolean isFinished = false;
    /**
     * -9999 means no limit: counting down then starts from 30, and counting up never stops on its
     * own.
     */
    private int maxSeconds = -9999;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Holds the dialog only weakly, so queued tick messages do not keep it reachable.
     */
    private final TimerHandler timerHandler = new TimerHandler(this);
    private View showAnchor;

    private int offsetX = 0, offsetY = 0;

    /**
     * Levels 0 to 4 each select their own volume image; any other level selects a sixth image.
     */
    private AudioRecorder.LevelListener levelListener = new AudioRecorder.LevelListener() {
        @Override
        public void onLevelChanged(int level) {
            Resources resources = getContext().getResources();
            switch (level) {
                case 0:
                    VoiceRecordDialog.this.volumeImage.setImageDrawable(resources.getDrawable(R.drawable.a_v));
                    break;
                case 1:
                    VoiceRecordDialog.this.volumeImage.setImageDrawable(resources.getDrawable(R.drawable.a_w));
                    break;
                case 2:
                    VoiceRecordDialog.this.volumeImage.setImageDrawable(resources.getDrawable(R.drawable.a_x));
                    break;
                case 3:
                    VoiceRecordDialog.this.volumeImage.setImageDrawable(resources.getDrawable(R.drawable.a_y));
                    break;
                case 4:
                    VoiceRecordDialog.this.volumeImage.setImageDrawable(resources.getDrawable(R.drawable.a_z));
                    break;
                default:
                    VoiceRecordDialog.this.volumeImage.setImageDrawable(resources.getDrawable(R.drawable.aa0));
                    break;
            }
        }
    };

    /**
     * Does nothing if this dialog already has a lock object, so repeated shows take only one lock.
     */
    public void acquireWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                    TAG);
            wakeLock.acquire();
        }
    }

    /**
     * The reference is cleared only after a release, so a later acquireWakeLock creates a new
     * lock.
     */
    public void releaseWakeLock() {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

    /**
     * Screen off, or either of the two other registered actions, cancels a recording that is on
     * screen.
     */
    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only acts while the popup is shown, so a broadcast after closing does nothing.
            if (VoiceRecordDialog.this != null && VoiceRecordDialog.this.isShowing()) {
                cancel();
            }
        }
    };

    public boolean isShowing() {
        return this.popupWindow == null ? false : this.popupWindow.isShowing();
    }

    /**
     * @param recordMode 0 counts the seconds up, 1 counts them down.
     */
    public VoiceRecordDialog(Activity context, int recordMode) {
        // Only the two record modes are accepted; any other value fails before the views or the
        // recorder are created.
        if (recordMode != 0 && recordMode != 1) {
            throw new IllegalArgumentException("recordMode must be VoiceDialog.RECORD_MODE_TIME or VoiceDialog.RECORD_MODE_COUNT_DOWN");
        }

        this.context = context;
        this.recordMode = recordMode;
        initRecorder();
        initView();
    }

    /**************************************************
     * Initialize
     ***************************************************/
    private void initRecorder() {
        recorder = new AudioRecorder();
        recorder.setLevelListener(levelListener);
    }

    /**
     * Reset the seconds counter for the current record mode.
     */
    private void updateDuration() {
        // Called at each show, so every recording restarts its counter.
        switch (recordMode) {
            case 0:
                // count up
                recordSeconds = 0;
                break;
            case 1:
                // count down
                if (maxSeconds != -9999) {
                    recordSeconds = maxSeconds;
                } else {
                    recordSeconds = 30;
                }
                break;
        }
    }

    /**************************************************
     * Notification
     ***************************************************/

    /**
     * Inform listener
     */
    protected void notifyFinished() {
        if (listener != null) {
            listener.onClosed(isCancelled);
        }
    }


    /**
     * Inform Recording Started.
     */
    private void notifyStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    /**************************************************
     * Operation
     ***************************************************/

    public void setShowAnchor(View anchor) {
        this.showAnchor = anchor;
    }

    private Context getContext() {
        return context;
    }

    public void show() {
        acquireWakeLock(context);
        if (showAnchor == null) {
            throw new IllegalStateException("setShowAnchor was not call to set show anchor!!");
        }

        // Reset on each show so a dialog can be reused after a previous stop or cancel.
        updateDuration();
        isCancelled = false;
        isFinished = false;

        // receive stop event.
        registerStopReceiver();

        // notify start.
        notifyStart();

        // prepare mode display.
        showPreparingView();
        // Centered in the window that holds the anchor, then shifted by the values from setOffset.
        popupWindow.showAtLocation(showAnchor, Gravity.CENTER, offsetX, offsetY);
        startRecording();
    }

    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Cancel Recording.
     */
    public void cancel() {
        // Once a normal stop has begun, cancel is ignored. Otherwise it marks the recording
        // cancelled, which makes stop close the popup at once and skips onRecordFinished because
        // isFinished stays false.
        if (!isFinished) {
            setCancelled(true);
            isFinished = false;
            stop();
        }
    }

    /**
     * Stop Recording.
     */
    public void stop() {
        // A second stop after a normal one returns early, so the popup is closed only once per
        // recording.
        if (!isCancelled) {
            if (isFinished) {
                return;
            }
            isFinished = true;
            setCancelled(false);
            // The one-second delay keeps the popup on screen briefly; the counter no longer
            // advances during it because isFinished is set.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissPopup();
                }
            }, 1000L);
        } else {
            dismissPopup();
        }
    }
    /**************************************************
     * Assist
     ***************************************************/

    private void dismissPopup() {
        // The recorder is stopped before the receiver is unregistered and the listener is told the
        // dialog closed.
        finishRecord();
        // Exceptions from unregistering, notifying or dismissing are swallowed; the wake lock is
        // released in either case.
        try {
            getContext().unregisterReceiver(stopReceiver);
            notifyFinished();
            // Dismisses only while the popup is showing and its content is attached to a window.
            if (popupWindow.isShowing() && popupWindow.getContentView().getWindowToken() != null) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
        }
        releaseWakeLock();
    }

    private void setCancelled(boolean isCancelled) {
        this.isCancelled = isCancelled;
    }

    /**************************************************
     * Setter
     ***************************************************/
    public void setListener(RecordListener listener) {
        this.listener = listener;
    }


    /**************************************************
     * View Definition
     ***************************************************/
    private void initView() {
        popupWindow = new PopupWindow(getContext());
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.ou, null);

        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.um));
        popupWindow.setContentView(contentView);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        // Size is fixed in dp and converted with dpToPx: 150 by 152 dp.
        popupWindow.setWidth(dpToPx(getContext(), 150));
        popupWindow.setHeight(dpToPx(getContext(), 152));
        // Not touchable or focusable, so touches and keys keep going to the window below while
        // recording.
        popupWindow.setTouchable(false);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setContentView(contentView);

        progressBar = (ProgressBar) contentView.findViewById(R.id.ak4);
        resultLayout = contentView.findViewById(R.id.ak5);
        volumeImage = (ImageView) contentView.findViewById(R.id.ak6);
        countText = (TextView) contentView.findViewById(R.id.ak7);
    }

    private void showPreparingView() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(false);
        resultLayout.setVisibility(View.GONE);
        countText.setVisibility(View.GONE);
    }

    private void startCountdown() {
        showCountdownView();
        // Shows the counter's starting value and starts the tick chain.
        updateCountdown(recordSeconds);
    }

    private void showCountdownView() {
        progressBar.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        countText.setVisibility(View.VISIBLE);
    }

    /**
     * Return the recorded time(seconds)
     *
     * @return RecordTime
     */
    private int getRecordedTime() {
        // Example in mode 1 with no limit: recordSeconds 12 gives 30 - 12 = 18 seconds recorded;
        // in mode 0 the counter is returned as is.
        int factDuration = recordSeconds;
        if (1 == recordMode) {
            if (maxSeconds != -9999) {
                factDuration = maxSeconds - recordSeconds;
            } else {
                factDuration = 30 - recordSeconds;
            }
        }

        return factDuration;
    }

    private void finishRecord() {
        // Reports onRecordFinished only after a normal stop, where isFinished is true and
        // isCancelled is false.
        recorder.stop(recordFile);
        if (listener != null && isFinished) {
            listener.onRecordFinished(isCancelled, getRecordedTime(), recordFile);
        }
    }

    /**************************************************
     * Operation
     ***************************************************/
    private void startRecording() {
        // Cache trimming in the storage directory starts before each new file is written there.
        CacheTrimmer.startTrimming(FileUtils.getStorageDir(getContext()), 20000000, 1000000);

        String ext;
        // The file extension follows the platform version check, and the same check picks the
        // recorder's start argument.
        if (AudioUtils.isJellyBeanOrLater()) {
            ext = ".aac";
        } else {
            ext = ".amr";
        }
        // Named by the current time in milliseconds, so each recording gets a new file.
        recordFile = new File(FileUtils.getStorageDir(getContext()), "record" + System.currentTimeMillis() + ext);
        // A failure to start is swallowed, and the counter still starts after the preparing delay.
        try {
            if (AudioUtils.isJellyBeanOrLater()) {
                recorder.start(6, recordFile, getContext());
            } else {
                recorder.start(3, recordFile, getContext());
            }
        } catch (Throwable throwable) {
        }
        Message msg = new Message();
        // switch from the preparing view to the counter
        msg.what = 1;
        // After 600 ms the progress bar gives way to the counter and the first tick runs.
        timerHandler.sendMessageDelayed(msg, 600);
    }

    private static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;

        // Rounds to the nearest pixel: 150 dp at density 1.5 gives 225.5, cut to 225.
        return (int) (dp * density + 0.5f);
    }

    /**************************************************
     * Callback
     ***************************************************/
    private void updateCountdown(int seconds) {
        // Messages already queued when recording ends are dropped here.
        if (isFinished || isCancelled) {
            return;
        }

        // Shows the passed value, which equals recordSeconds because each message carries the
        // counter after its update.
        countText.setText(String.format(" %s\'\'", seconds));

        // Count-down trace from 30: shows 30, the counter becomes 29 and onTick gets 1; when 0 is
        // shown the counter is 0 and stop is called.
        if (recordMode == 1) {
            if (recordSeconds <= 0) {
                stop();
                return;
            }
            recordSeconds--;
        } else {
            // Count-up stops once the counter reaches the limit, if one is set; it shows 0 first,
            // then 1, and so on.
            if (maxSeconds != -9999 && recordSeconds >= maxSeconds) {
                stop();
                return;
            }

            recordSeconds++;
        }

        // Reports seconds recorded, not the displayed value, so count-down listeners also get
        // elapsed time.
        if (!isFinished && !isCancelled && listener != null) {
            listener.onTick(getRecordedTime());
        }

        // schedule the next tick while the recorder is still running
        if (!isFinished && !isCancelled && recorder.getState() == 1) {
            Message msg = new Message();
            msg.what = 0;
            msg.arg1 = recordSeconds;
            timerHandler.sendMessageDelayed(msg, 1000L);
        }
    }

    private void registerStopReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("com.alibaba.android.babylon.action.voipstart");
        filter.addAction("CALL_STATE_RINGING");
        // Registered at each show and unregistered in dismissPopup, so each show is paired with
        // one close.
        getContext().registerReceiver(stopReceiver, filter);
    }

    /**
     * Static with a weak reference, so it holds no implicit reference to the dialog.
     */
    static class TimerHandler extends Handler {
        /**************************************************
         * Message Handling
         ***************************************************/

        private WeakReference<VoiceRecordDialog> dialogRef;

        public TimerHandler(VoiceRecordDialog window) {
            dialogRef = new WeakReference<>(window);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    // tick
                    dialogRef.get().updateCountdown(msg.arg1);
                    break;
                case 1:
                    // preparing finished
                    dialogRef.get().startCountdown();
                    break;
            }
        }
    }

    /**************************************************
     * Interface Definition
     ***************************************************/
    public interface RecordListener {

        /**
         * Record Start.
         */
        void onStart();

        /**
         * Count interval : 1s
         *
         * @param seconds - Total time of records.
         */
        void onTick(int seconds);

        /**
         * Record ends
         *
         * @param cancel
         */
        void onClosed(boolean cancel);

        /**
         * Recording finished.
         *
         * @param cancel
         * @param seconds
         * @param recordFile
         */
        void onRecordFinished(boolean cancel, int seconds, File recordFile);
    }
}
