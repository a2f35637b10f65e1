/*
 * Reports soft keyboard visibility on every measure pass by comparing the screen height with the
 * height offered to this layout. The top of the window's visible frame is taken as the status bar
 * height, and any remaining gap above 128 pixels counts as the keyboard being shown. The listener
 * fires on each onMeasure, not only on changes, and nothing is reported unless the context is an
 * Activity.
 */
package com.alibaba.android.babylon.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeThatDetectsSoftKeyboard extends RelativeLayout {
    public interface SoftKeyboardVisibleListener{
        void onSoftKeyboardVisibilityChanged(boolean visible);
    }

    private SoftKeyboardVisibleListener listener;
    /**
     * Reused on every pass so measuring does not allocate.
     */
    private Rect windowVisibleRect = new Rect();

    public RelativeThatDetectsSoftKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setSoftKeyboardVisibleListener(SoftKeyboardVisibleListener l){
    	this.listener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try{
	        int curMeasuredHeight = MeasureSpec.getSize(heightMeasureSpec);
	        // A non-Activity context throws ClassCastException, which the empty catch absorbs, so
	        // no callback is made.
	        Activity act = (Activity) getContext();

	        windowVisibleRect.set(0, 0, 0, 0);
	        act.getWindow().getDecorView().getWindowVisibleDisplayFrame(windowVisibleRect);
	        int statusBarHeight = windowVisibleRect.top;
	        int screenHeight = act.getWindowManager().getDefaultDisplay().getHeight();
	        // With a screen of 1920, top 72 and measured 1100, the gap is 748 and visible is true;
	        // measured 1840 gives 8 and false.
	        int diffHeight = screenHeight - statusBarHeight - curMeasuredHeight;
	        if (listener != null) {
	            listener.onSoftKeyboardVisibilityChanged(diffHeight > 128);
	        }
        }catch(Exception e){
        	
        }
        // Runs after the check whether or not it threw, so layout measuring is never skipped.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
