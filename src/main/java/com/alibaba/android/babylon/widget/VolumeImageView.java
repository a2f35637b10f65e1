/*
 * Draws a wave bitmap inside a fixed fractional region of the view and sets its height from a
 * 0–100 volume value. setVolume stores the value and invalidates. onDraw builds the pixel
 * rectangle from volumeBounds on its first call, then gets the bitmap's top from computeSmoothedY,
 * which moves it at most 3 pixels per frame toward the target. onDraw invalidates itself at the
 * end, so frames keep coming until the wave settles and afterwards. onMeasure loads the alpha
 * animation once.
 */
package com.alibaba.android.babylon.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.alibaba.android.babylon.R;

public class VolumeImageView extends ImageView{

    private Bitmap waveBitmap;

    private int measuredHeight;
    /**
     * Fractions of the view's width (left, right) and height (top, bottom). For example, a 200 px
     * wide view gives left = (int) (200 * 0.4390) = 87.
     */
    RectF volumeBounds = new RectF(0.4390f, 0.2820f, 0.5790f, 0.5430f);
    AlphaAnimation waveAnimation;
    private int volume;

    Rect volumeRect;
    /**
     * Starts at volumeRect's vertical center and is overwritten by every computeSmoothedY call.
     */
    int centerX;//上一次绘制时波形的纵坐标，用于平滑移动

    public VolumeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadWaveBitmap();
    }
    public VolumeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadWaveBitmap();
    }

    private void loadWaveBitmap() {
        waveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.aag);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (waveAnimation == null){
            waveAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.bk);
        }
    }

    public void setVolume(int volume){
        this.volume = volume;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xff0000);

        // Built only on the first draw, so it keeps the size the view had at that moment.
        if (volumeRect == null){
            int left = (int) (getMeasuredWidth() * volumeBounds.left);
            int top = (int) (getMeasuredHeight() * volumeBounds.top);
            int right = (int) (getMeasuredWidth() * volumeBounds.right);
            int bottom = (int) (getMeasuredHeight() * volumeBounds.bottom);
            volumeRect = new Rect(left, top, right, bottom);//根据屏幕的对应比例预先计算出音量条显示的位置
            centerX = volumeRect.centerY();
        }

        measuredHeight = getMeasuredHeight();
        if (measuredHeight > 0){
            int volumeLeft = volumeRect.left;
            // This call also advances centerX, so each frame moves the wave by one step.
            int volumeTop = computeSmoothedY(measuredHeight);

            int waveW = waveBitmap.getWidth();
            int waveH = waveBitmap.getHeight();

            int visableW = volumeRect.width();

            Rect srcRect = new Rect(0, 0, waveW, waveH);
            // The destination is the bitmap's own size placed at the computed top-left, so the
            // bitmap is not scaled to volumeRect.
            Rect dstRect = new Rect(volumeLeft, volumeTop, volumeLeft + srcRect.width(), volumeTop + srcRect.height());
            canvas.drawBitmap(waveBitmap, srcRect, dstRect, new Paint());
        }

        // Invalidating from onDraw schedules the next frame, which keeps the 3 px steps running
        // until the target is reached.
        invalidate();
    }

    /**
     * A volume outside 1..100 targets volumeRect's center. Otherwise a louder volume gives a
     * higher target: with measureH 1000 and volume 50, percent is 0.5 and the target is (int)
     * (1000 * (0.5 * 0.261 * 0.95 + 0.282)) = 405, while volume 100 gives 282. If the previous y
     * was 300, the result is clamped to 303.
     */
    public int computeSmoothedY(int measureH){
        int sourceY = volumeRect.centerY();
        int resultY = sourceY;
        if (volume > 0 && volume <= 100){
            float percent = 1.0f - ((float)volume/100.0f);
            resultY = (int) (measureH * (percent * volumeBounds.height() * 0.95f + volumeBounds.top));
        }

        if (Math.abs(centerX - resultY) > 3) {
            if (centerX > resultY) {
                resultY = centerX - 3;
            } else {
                resultY = centerX + 3;
            }
        }

        centerX = resultY;

        return resultY;
    }

    private float getCurrentWaveLeft(){
        Transformation trans = new Transformation();
        waveAnimation.getTransformation(System.currentTimeMillis(), trans);
        return trans.getAlpha();
    }
}
