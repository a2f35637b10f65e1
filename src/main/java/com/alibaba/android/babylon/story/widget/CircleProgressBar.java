/*
 * Draws a circular progress indicator sized from the view's width: a ring, an optional centred
 * percentage, and an arc for progress out of max. Colours, sizes, max, the text flag and the style
 * come from styled attributes. Style 0 strokes an arc from 12 o'clock and shows the text. Style 1
 * fills a pie slice from 3 o'clock and shows no text. setProgress can be called off the UI thread
 * because it redraws through postInvalidate.
 */
package com.alibaba.android.babylon.story.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ResourceIds4;

public class CircleProgressBar extends View {

    private Paint paint = new Paint();
    /**
     * 当前进度
     */
    private int progress;
    /**
     * 最大进度
     */
    private int max;
    /**
     * 是否显示中间的进度
     */
    private boolean showText;
    /**
     * 进度的风格，实心或者空心
     */
    private int style;
    private float roundWidth;
    /**
     * 圆环颜色
     */
    private int circleColor;
    /**
     * 进度条颜色
     */
    private int progressColor;

    private int textColor;

    private float textSize;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        /**
         * 获取自定义的属性
         */
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, ResourceIds4.EmotionPanelStyleable.CircleProgressBar);
        circleColor = mTypedArray.getColor(0, 0xFFFF0000);
        progressColor = mTypedArray.getColor(1, 0xFF00FF00);
        textColor = mTypedArray.getColor(4, 0xFF00FF00);
        textSize = mTypedArray.getDimension(5, 15);
        roundWidth = mTypedArray.getDimension(2, 5);
        max = mTypedArray.getInteger(7, 100);
        showText = mTypedArray.getBoolean(6, true);  //是否显示中间的进度
        style = mTypedArray.getInt(3, 0);   //设置进度的风格
        mTypedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centre = getWidth() / 2;    //获取圆心x坐标
        // The centre and radius come from the width alone, and the width is reused for y, so the
        // ring assumes a square view; taking off half the stroke width keeps the centred stroke
        // inside.
        int radius = (int) (centre - roundWidth / 2);   //圆环半径
        /**
         * 画圆环
         */
        paint.setColor(circleColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(centre, centre, radius, paint);

        /**
         * 画百分比
         */
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // Float division is truncated to a whole percent, e.g. 33 of 100 gives 33. With max 0 the
        // result is NaN, which casts to 0, so no text is drawn.
        int percent = (int) (((float) progress / (float) max) * 100);
        float textWidth = paint.measureText(percent + "%");

        // A zero percent draws no text, and style 1 never draws text.
        if (showText && percent != 0 && style == 0) {
            canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize / 2, paint); //显示文字
        }

        /**
         * 画圆弧
         */

        paint.setStrokeWidth(roundWidth);
        paint.setColor(progressColor);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
        switch (style) {
            case 0: //空心圆
                paint.setStyle(Paint.Style.STROKE);
                // The sweep is in whole degrees: progress 33 of max 100 sweeps 33 * 360 / 100 =
                // 118 degrees. A max of 0 draws nothing rather than dividing by zero.
                canvas.drawArc(oval, -90, max == 0 ? 0 : (progress * 360) / max, false, paint);
                break;
            case 1: // 实心圆
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // A zero sweep is skipped, so the filled style shows only the ring until progress
                // arrives.
                if (progress != 0)
                    canvas.drawArc(oval, 0, max == 0 ? 0 : (progress * 360) / max, true, paint);
                break;
        }
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * 设置进度的最大值
     */
    public synchronized void setMax(int max) {
        // Does not redraw, and leaves a progress above the new max as it is until the next
        // setProgress.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * 设置进度，此为线程安全方法
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }
    }

    /**
     * 对外提供方法
     *
     * */
    //-------------------------------
    public int getCricleColor() {
        return circleColor;
    }

    /**
     * The colour, text and width setters do not redraw, so a change shows on the next draw.
     */
    public void setCricleColor(int cricleColor) {
        this.circleColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return progressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.progressColor = cricleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

}
