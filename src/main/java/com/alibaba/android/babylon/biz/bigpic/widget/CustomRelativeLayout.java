/*
 * Lets children see a touch's DOWN and, for short gestures, its UP: ACTION_MOVE events are counted
 * and consumed here without reaching children, and an UP ending a gesture with more moves than the
 * touch slop is swallowed too.
 */
package com.alibaba.android.babylon.biz.bigpic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import unnamed.BigPicUtils;

public class CustomRelativeLayout extends RelativeLayout {
    private int state;

    private int moveCount;

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        moveCount = 0;
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every consumed event reports true, so the parent keeps sending the rest of the gesture
        // here.
        boolean re = true;
        if (ev.getAction() ==  MotionEvent.ACTION_DOWN) {
            state = 0;
            moveCount = 0;
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            state = 2;
            moveCount++;
        }else if (ev.getAction() == MotionEvent.ACTION_UP && state == 2 && moveCount > BigPicUtils.getTouchSlop(getContext())) {
            state = 0;
            moveCount = 0;
        } else {
            re = super.dispatchTouchEvent(ev);
        }

        return re;
    }
}
