/*
 * Draws a round capture button in three layers: a filled base circle, a centre circle on top, and
 * a progress arc around the rim. Sizes, colours and durations come from styled attributes when an
 * AttributeSet is given. startAnimation first grows the base circle while it shrinks and fades the
 * centre, then sweeps the arc from 12 o'clock through a full turn. Both animators write the ratio
 * and progress fields that onDraw reads, and stopAnimation and reset cancel them.
 */
package com.alibaba.android.babylon.story.widget;

import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ResourceIds4;

public class CaptureView extends View {

    private Paint paint;

    //progress 画笔颜色
    private int progressColor = 0xffffff00;
    //progress 画笔宽度 (px)
    private int strokeWidth = 5;
    //圆心颜色
    private int nucleusColor = 0xffffff00;
    //底座颜色
    private int circleColor = 0xffffffff;

    //缩放动画时长
    private long scaleDuration = 500;
    //进度条时长
    private long progressDuration = 11500;
    //圆心基础比例
    private float nucleusBaseRatio = 0.6F;
    //缩放最大比例
    private float scaleMaxRatio = 1.8F;
    //底座圆缩放比例
    private float circleRadiusRatio = 1F;
    //圆心缩放比例
    private float nucleusRadiusRatio = 1F;
    //圆心透明度缩放比例
    private float nucleusAlphaRatio = 1F;
    //底座基础半径
    private int baseRadius;

    //进度 0~1 (MAX)
    private float progress = 0;

    //缩放动画
    private ValueAnimator scaleAnimator;
    //进度动画
    private ValueAnimator progressAnimator;
    /**
     * A new set is built on each start so the two reused animators can be sequenced again; it is
     * kept so stop and reset can cancel it.
     */
    private AnimatorSet animatorSet;

    public CaptureView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public CaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CaptureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Paint is created for every constructor. Without attrs every field keeps its initial value,
     * and baseRadius stays 0.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        paint = new Paint();
        paint.setAntiAlias(true);

        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds4.EmotionPanelStyleable.CaptureView);
            progressColor = typedArray.getColor(0, 0xffffff00);
            strokeWidth = typedArray.getDimensionPixelSize(3, 5);
            progressDuration = typedArray.getInt(5, 11500);
            nucleusColor = typedArray.getColor(1, 0xffffff00);
            nucleusBaseRatio = typedArray.getFloat(6, 0.6F);
            circleColor = typedArray.getColor(2, 0xffffffff);
            scaleDuration = typedArray.getInt(4, 500);
            baseRadius = typedArray.getDimensionPixelSize(7, 102);
            scaleMaxRatio = typedArray.getFloat(8, 1.8F);
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, and the view always takes a square big enough for the
        // base circle at its largest scale, e.g. 102 * 2 * 1.8 = 367.2, cut to 367 pixels; with
        // baseRadius 0 it measures 0 x 0.
        int width = (int) ((baseRadius * 2) * scaleMaxRatio);
        int height = width;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int fixCentreX = getWidth() / 2;
        int fixCentreY = getHeight() / 2;

        //custom draw
        drawOuterCircle(fixCentreX, fixCentreY, baseRadius, canvas);
        // Order matters: the centre is drawn over the base circle and reuses the FILL style that
        // drawOuterCircle just set, and the arc goes on last so it lies over both.
        drawNucleus(fixCentreX, fixCentreY, baseRadius, canvas);
        drawProgressArc(fixCentreX, fixCentreY, baseRadius, canvas);
    }

    /**
     * 底座
     */
    private void drawOuterCircle(int centreX, int centreY, float baseCircleRadius, Canvas canvas) {
        float radius = baseCircleRadius * circleRadiusRatio;

        paint.setColor(circleColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centreX, centreY, radius, paint);
    }

    /**
     * 绘制圆心
     */
    private void drawNucleus(int centreX, int centreY, float baseCircleRadius, Canvas canvas) {
        // Only the alpha channel fades: at the end of the scale animation nucleusAlphaRatio is
        // 0.5, so an opaque colour drops from 255 to 127.
        int alpha = (int) (Color.alpha(nucleusColor) * nucleusAlphaRatio);
        int color = Color.argb(alpha, Color.red(nucleusColor), Color.green(nucleusColor), Color.blue(nucleusColor));
        paint.setColor(color);
        float radius = nucleusBaseRatio * baseCircleRadius * nucleusRadiusRatio;
        canvas.drawCircle(centreX, centreY, radius, paint);
    }

    /**
     * 绘制圆形进度条
     */
    private void drawProgressArc(int centreX, int centreY, float baseCircleRadius, Canvas canvas) {
        // The stroke is pulled inward by half its width, halved as an integer (5 / 2 = 2), so the
        // arc sits inside the edge of the scaled base circle.
        float radius = baseCircleRadius * circleRadiusRatio - strokeWidth / 2;

        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        RectF oval = new RectF(centreX - radius, centreY - radius, centreX + radius, centreY + radius);

        //从12点开始
        canvas.drawArc(oval, -90, progress * 360, false, paint);
    }


    public void startAnimation() {
        // Both animators are built once and reused across starts, so the durations and
        // scaleMaxRatio they hold are the values read on the first call.
        if (scaleAnimator == null) {
            // The property names serve only as keys for getAnimatedValue below. A ValueAnimator
            // has no target, so it does not call the setScale setters.
            final PropertyValuesHolder scaleFullPVH = PropertyValuesHolder.ofFloat("scaleCircleRadiusRatio", 1.0F, scaleMaxRatio);
            final PropertyValuesHolder scale2PVH = PropertyValuesHolder.ofFloat("scaleNucleusRadiusRatio", 1.0F, 0.8F);
            final PropertyValuesHolder scaleAlphaPVH = PropertyValuesHolder.ofFloat("scaleNucleusAlphaRatio", 1.0F, 0.5F);
            scaleAnimator = ValueAnimator.ofPropertyValuesHolder(scaleFullPVH, scale2PVH, scaleAlphaPVH);
            scaleAnimator.setDuration(scaleDuration);
            scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    circleRadiusRatio = (float) animation.getAnimatedValue("scaleCircleRadiusRatio");
                    nucleusRadiusRatio = (float) animation.getAnimatedValue("scaleNucleusRadiusRatio");
                    nucleusAlphaRatio = (float) animation.getAnimatedValue("scaleNucleusAlphaRatio");
                    invalidate();
                }
            });
        }
        if (progressAnimator == null) {
            progressAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
            progressAnimator.setDuration(progressDuration);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        // playSequentially starts the progress sweep only after the scale step ends, so the arc
        // begins at full button size.
        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(scaleAnimator, progressAnimator);
        animatorSet.start();
    }

    /**
     * When isReverse is true, the scale animation plays backwards to its start values and progress
     * is zeroed. When it is false, the button stays drawn in its current, partly scaled state.
     */
    public void stopAnimation(boolean isReverse) {

        if (null != animatorSet) {
            animatorSet.cancel();
        }

        // true 按原路返回 复原
        if (null != scaleAnimator && isReverse) {
            scaleAnimator.reverse();
        }
        if (null != progressAnimator) {
            if (isReverse) {
                progress = 0;
            }
            progressAnimator.cancel();
        }
    }

    /**
     * Every drawn value goes back to its start, all three animators are cancelled and the view
     * redraws once, so it can be started again from scratch.
     */
    public void reset() {
        circleRadiusRatio = 1F;
        nucleusRadiusRatio = 1F;
        nucleusAlphaRatio = 1F;
        progress = 0;
        if (null != animatorSet) {
            animatorSet.cancel();
        }
        if (null != scaleAnimator) {
            scaleAnimator.cancel();
        }
        if (null != progressAnimator) {
            progressAnimator.cancel();
        }
        invalidate();
    }


    public void setScaleCircleRadiusRatio(float scaleCircleRadiusRatio) {
        this.circleRadiusRatio = scaleCircleRadiusRatio;
    }

    public void setScaleNucleusRadiusRatio(float scaleNucleusRadiusRatio) {
        this.nucleusRadiusRatio = scaleNucleusRadiusRatio;
    }

    public void setScaleNucleusAlphaRatio(float scaleNucleusAlphaRatio) {
        this.nucleusAlphaRatio = scaleNucleusAlphaRatio;
    }

}
