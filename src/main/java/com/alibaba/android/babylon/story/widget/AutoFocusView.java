/*
 * Draws a focus frame as a 2-pixel outlined rectangle in the focus_frame colour, but only while
 * the frame is marked focused and a rectangle is set.
 */
package com.alibaba.android.babylon.story.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.android.babylon.R;

public class AutoFocusView extends View {
    private Paint paint;
    private boolean focused = false;
    private Rect focusRect;

    public AutoFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.focus_frame));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        focused = false;
    }

    /**
     * Stores the state without calling invalidate, so the caller must trigger a redraw for the
     * change to show.
     */
    public void updateFocus(boolean val, Rect rect) {
        focused = val;
        focusRect = rect;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (focused && focusRect != null) {
            canvas.drawRect(focusRect.left, focusRect.top, focusRect.right, focusRect.bottom, paint);
        }
    }
}
