/*
 * Lets outside code take over this layout's touch handling through three optional RxJava Func1
 * hooks, one each for dispatch, intercept and touch. Each override asks its hook first, and a
 * non-null Boolean from the hook becomes the return value. When no hook is set, or the hook
 * returns null, the normal RelativeLayout behaviour runs.
 */
package com.alibaba.android.babylon.story.capture.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import rx.functions.Func1;

public class PreviewLayout extends RelativeLayout {
    /**
     * Hook for onInterceptTouchEvent. A true result takes the gesture away from the child views.
     */
    private Func1<MotionEvent, Boolean> interceptTouchListener;
    private Func1<MotionEvent, Boolean> touchListener;
    /**
     * Hook for dispatchTouchEvent, which runs before the intercept and touch hooks. A non-null
     * result here skips both of them for that event.
     */
    private Func1<MotionEvent, Boolean> dispatchTouchListener;

    public PreviewLayout(Context context) {
        super(context);
    }

    public PreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces any earlier hook. Passing null goes back to the default interception.
     */
    public void setOnInterceptTouch(Func1<MotionEvent, Boolean> touch) {
        this.interceptTouchListener = touch;
    }

    public void setOnTouch(Func1<MotionEvent, Boolean> touch) {
        this.touchListener = touch;
    }

    public void setOnDispatchTouch(Func1<MotionEvent, Boolean> touch) {
        this.dispatchTouchListener = touch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptTouchListener != null) {
            Boolean result = interceptTouchListener.call(ev);
            // A null result means the hook declined, so control falls through to the default.
            if (result != null) {
                return result;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (dispatchTouchListener != null) {
            Boolean result = dispatchTouchListener.call(event);
            if (result != null) {
                return result;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only runs for events that reached this layout itself, so children did not consume them.
        if (touchListener != null) {
            Boolean result = touchListener.call(event);
            if (result != null) {
                return result;
            }
        }
        return super.onTouchEvent(event);
    }
}
