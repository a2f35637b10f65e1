package com.alibaba.android.babylon.biz.videocall.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ring around the callee's picture while a call rings: three dots that light up in turn
 * until the call is answered or ends.
 */
public class VideoLoadingView extends View {
    private static final long STEP_MILLIS = 400;
    private static final int DOTS = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean loading;
    private int step;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!loading) {
                return;
            }
            step = (step + 1) % DOTS;
            invalidate();
            postDelayed(this, STEP_MILLIS);
        }
    };

    public VideoLoadingView(Context context) {
        super(context);
    }

    public VideoLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isLoading() {
        return loading;
    }

    public void startLoading() {
        if (loading) {
            return;
        }
        loading = true;
        step = 0;
        setVisibility(VISIBLE);
        removeCallbacks(ticker);
        postDelayed(ticker, STEP_MILLIS);
        invalidate();
    }

    public void stopLoading() {
        loading = false;
        removeCallbacks(ticker);
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!loading) {
            return;
        }
        float radius = Math.min(getHeight() / 2f, getWidth() / (DOTS * 4f));
        float gap = radius * 4;
        float startX = (getWidth() - gap * (DOTS - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < DOTS; i++) {
            paint.setColor(i == step ? 0xFFFFFFFF : 0x66FFFFFF);
            canvas.drawCircle(startX + i * gap, y, radius, paint);
        }
    }
}
