package com.alibaba.android.babylon.common.emotion;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of the emotion panels. While an emotion is long-pressed for its preview, the grid
 * holds the touch (setIntercept(true)) and the pager does not turn pages under the finger.
 */
public class EmotionViewPager extends ViewPager {

    private boolean childIntercepts;

    public EmotionViewPager(Context context) {
        super(context);
    }

    public EmotionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param intercept true while a page's grid keeps the touch for itself
     */
    public void setIntercept(boolean intercept) {
        this.childIntercepts = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !childIntercepts && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !childIntercepts && super.onTouchEvent(ev);
    }
}
