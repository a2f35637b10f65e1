/*
 * A scroll view that, once auto-scroll is turned on, jumps to the bottom after every layout pass
 * until the user touches it.
 */
package com.alibaba.android.babylon.biz.map.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class AutoEndScrollView extends ScrollView {

    private boolean autoScroll = false;

    public AutoEndScrollView(Context context) {
        super(context);
    }

    public AutoEndScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoEndScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAutoScrollToEnd(boolean autoEnd) {
        this.autoScroll = autoEnd;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch, even a tap, turns auto-scroll off, so later layouts stop pulling the user's
        // position back to the end.
        autoScroll = false;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (autoScroll) {
            // ScrollView clamps the target, so this large y lands on the bottom of the content.
            scrollTo(0, 1000000);
        }
    }
}
