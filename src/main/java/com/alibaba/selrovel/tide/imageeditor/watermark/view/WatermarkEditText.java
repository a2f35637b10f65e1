package com.alibaba.selrovel.tide.imageeditor.watermark.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The watermark's text. While selected (being moved or edited) it is framed by a dashed line.
 */
public class WatermarkEditText extends EditText {

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WatermarkEditText(Context context) {
        this(context, null);
    }

    public WatermarkEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2);
        framePaint.setPathEffect(new DashPathEffect(new float[]{8, 6}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            canvas.drawRect(getScrollX() + 1, getScrollY() + 1, getScrollX() + getWidth() - 1,
                    getScrollY() + getHeight() - 1, framePaint);
        }
    }
}
