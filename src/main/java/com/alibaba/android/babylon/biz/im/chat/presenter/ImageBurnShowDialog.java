package com.alibaba.android.babylon.biz.im.chat.presenter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;

import unnamed.CountdownManager;
import unnamed.ImageLoaderManager;

/**
 * The full-screen view of a burn-after-reading picture, shown while the user keeps a finger on
 * the message. For a received picture its read countdown runs while it is open (started on the
 * first look) and the picture closes when the time is up; lifting the finger closes it too. The
 * chat screen hands its touches to the dialog (dispatchEvent) since the finger went down on the
 * list.
 */
public class ImageBurnShowDialog extends Dialog {
    private final String dataId;
    private final boolean isReceived;
    private final String picUrl;
    private final boolean timerRunning;
    private final int totalTime;
    private final int remaining;
    private TextView countdownText;
    private CountdownManager.Countdown timer;

    private final CountdownManager.Countdown.TickListener tickListener = new CountdownManager.Countdown.TickListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onTick(int total, int interval, int left) {
            showRemaining(left);
        }

        @Override
        public void onFinish() {
            dismiss();
        }
    };

    public ImageBurnShowDialog(Context context, String dataId, boolean isReceived, String picUrl, boolean timerRunning,
                               int totalTime, int remaining) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.dataId = dataId;
        this.isReceived = isReceived;
        this.picUrl = picUrl;
        this.timerRunning = timerRunning;
        this.totalTime = totalTime;
        this.remaining = remaining;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_burn_dialog);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        ImageView image = (ImageView) findViewById(R.id.image_burn_picture);
        countdownText = (TextView) findViewById(R.id.image_burn_countdown);
        ImageLoaderManager.getImageLoader().displayImage(picUrl, image);
    }

    @Override
    public void show() {
        super.show();
        if (getContext() instanceof ChatListActivity) {
            ((ChatListActivity) getContext()).setBurnDialog(this, 1);
        }
        if (isReceived) {
            timer = CountdownManager.obtainDefaultTimer(dataId);
            timer.addObserver(tickListener);
            if (!timerRunning && remaining > 0) {
                timer.start();
            }
            showRemaining(timerRunning ? timer.getRemaining() : remaining);
        } else {
            countdownText.setText(R.string.image_burn_own);
        }
    }

    private void showRemaining(int millis) {
        countdownText.setText(getContext().getString(R.string.image_burn_remaining, Math.max(0, millis / 1000)));
    }

    /**
     * A touch of the chat screen; the picture closes when the finger is lifted.
     */
    public void dispatchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dismiss();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dispatchEvent(event);
        return true;
    }

    @Override
    public void dismiss() {
        if (timer != null) {
            timer.removeObserver(tickListener);
            timer = null;
        }
        if (isShowing()) {
            super.dismiss();
        }
    }
}
