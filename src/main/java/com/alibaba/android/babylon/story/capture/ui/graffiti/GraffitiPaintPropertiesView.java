/*
 * Draws a brush preview: a fixed outline ring that fills the view, plus a filled circle in the
 * current color whose radius tracks the chosen size. The radius runs between half of two dimension
 * resources, and getGraffitiStrokeWidth reports the diameter.
 */
package com.alibaba.android.babylon.story.capture.ui.graffiti;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.android.babylon.R;

public class GraffitiPaintPropertiesView extends View {

    private Paint outlinePaint;
    private Paint fillPaint;

    private int color = Color.WHITE;
    private int radius;
    private int strokeWidth;
    private int minRadius, maxRadius;
    private int centerX, centerY;
    private int outerRadius;

    public GraffitiPaintPropertiesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readDimensions();
        initPaints();
    }

    public void setColor(int newColor) {
        this.color = newColor;
        this.fillPaint.setColor(color);
        invalidate();
    }

    /**
     * 设置比例，0-1
     */
    public void setRadius(float scale) {
        // Example: with minRadius 4 and maxRadius 20, scale 0.5 gives 4 + 16 * 0.5 = 12, so the
        // reported stroke width is 24.
        if (scale > 1) {
            scale = 1;
        }
        if (scale < 0) {
            scale = 0;
        }
        this.radius = (int) ((maxRadius - minRadius) * scale + minRadius);
        invalidate();
    }

    public int getGraffitiStrokeWidth() {
        return radius * 2;
    }

    private void readDimensions() {
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.gf);
        // Halving the dimensions makes the reported diameter equal R.dimen.gd at full scale and
        // R.dimen.ge at zero; GraffitiLayout uses R.dimen.ge as its default size.
        maxRadius = getResources().getDimensionPixelSize(R.dimen.gd) / 2;
        minRadius = getResources().getDimensionPixelSize(R.dimen.ge) / 2;
        radius = minRadius;
    }

    private void initPaints() {
        outlinePaint = new Paint();
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStrokeWidth(strokeWidth);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(color);
        fillPaint.setStrokeWidth(strokeWidth);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;
        // The ring fits the smaller half-dimension, inset by half its line width so the line stays
        // inside the view; for example, 100x80 with stroke 4 gives an outer radius of 38.
        int radius = centerX > centerY ? centerY : centerX;
        outerRadius = radius - strokeWidth / 2;
        // Re-clamps the radius into [minRadius, maxRadius] on each measure.
        this.radius = this.radius > maxRadius ? maxRadius : this.radius;
        this.radius = this.radius < minRadius ? minRadius : this.radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is drawn first, so the fill circle is painted over it wherever the two overlap.
        canvas.drawCircle(centerX, centerY, outerRadius, outlinePaint);
        canvas.drawCircle(centerX, centerY, radius, fillPaint);
    }
}
