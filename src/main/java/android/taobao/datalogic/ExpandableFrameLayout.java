/*
 * Shows a colored rectangle behind its child views while a pressed flag is on. setSelector
 * supplies the paint and setSellectedRect the area, and both must be set before
 * setActionDown(true), because drawSelector uses them on every draw while the flag holds.
 */
package android.taobao.datalogic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ExpandableFrameLayout extends FrameLayout {
	private Paint selectorPaint;
	private Rect selectedRect;
	private boolean actionDown = false;

	public ExpandableFrameLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }
	public ExpandableFrameLayout(Context context, AttributeSet attrs){
        super(context, attrs);
    }
	public void setSelector(int color) {
		selectorPaint = new Paint();
		selectorPaint.setColor(color);
    }
	public void setSellectedRect(Rect rect) {
		this.selectedRect = rect;
		invalidate();
	}
	@Override
	protected void dispatchDraw(Canvas canvas) {
		drawSelector(canvas);
		super.dispatchDraw(canvas);
	}
	/**
	 * Does not call invalidate, so the change only appears on the next redraw.
	 */
	public void setActionDown(boolean actionDown) {
		this.actionDown = actionDown;
	}
	public void drawSelector(Canvas canvas) {
		if(actionDown) {
			canvas.drawRect(selectedRect, selectorPaint);
		}
	}
}
