/*
 * Reports whether the soft keyboard appears to be showing. On each measure pass it compares the
 * height offered to this layout with the screen height minus the visible frame's top. The listener
 * is called on every measure, not only when the state changes, and the check needs the view's
 * context to be an Activity.
 */
package com.alibaba.android.babylon.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class LinearLayoutThatDetectsSoftKeyboard extends LinearLayout {

    private Rect visibleFrame = new Rect();
    private SoftKeyboardVisibleListener listener;

    public LinearLayoutThatDetectsSoftKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSoftKeyboardVisibleListener(SoftKeyboardVisibleListener l) {
        this.listener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            int proposedheight = View.MeasureSpec.getSize(heightMeasureSpec);
            final Activity activity = (Activity) getContext();
            visibleFrame.set(0, 0, 0, 0);
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
            int statusBarHeight = visibleFrame.top;
            int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
            // Example: screen 1920, visible frame top 60 and proposed height 1000 give 860, which
            // is above 128, so true is reported.
            int heightDiff = screenHeight - statusBarHeight - proposedheight;
            if (listener != null) {
                listener.onVisibilityChanged(heightDiff > 128);
            }
        } catch (Exception ex) {

        }
        // Runs whether or not the check above threw, so measuring goes ahead even when no report
        // was made.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface SoftKeyboardVisibleListener {
        void onVisibilityChanged(boolean keyboardVisible);
    }
}
