/*
 * Turns horizontal flings on the filter view into left or right slide callbacks while still
 * passing every touch to the base filter view. Each event goes to super.onTouchEvent and then to a
 * GestureDetector, whose listener compares the start and end x of a fling with a fixed pixel
 * threshold; velocity plays no part.
 */
package com.alibaba.android.babylon.story.capture.ui.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.alibaba.laiwang.tide.imageeditor.filter.view.FilterLayout;

/**
 * Filter layout that reports left/right slides.
 */
public class SlideFilterLayout extends FilterLayout {

    /**
     * Minimum horizontal travel in pixels between the first and last event of a fling for it to
     * count as a slide.
     */
    private final int flingThreshold = 100;
    private GestureDetector gestureDetector;
    private OnSlideListener slideListener;

    public interface OnSlideListener {

        void onSlideLeft();

        void onSlideRight();
    }

    public SlideFilterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // gestureListener is a field initializer, so it is set before this constructor body runs
        // and the detector receives a non-null listener.
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    public void setSlideListener(OnSlideListener listener) {
        slideListener = listener;
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector
            .SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float
                velocityX, float velocityY) {
            if (e1 != null && e2 != null) {
                if (slideListener == null) {
                    return false;
                }
                // For example, down at x=400 and up at x=250 gives 150 > 100, a left slide; a
                // travel of exactly 100 in either direction triggers nothing.
                if (e1.getX() - e2.getX() > flingThreshold) {
                    slideListener.onSlideLeft();
                } else if (e2.getX() - e1.getX() > flingThreshold) {
                    slideListener.onSlideRight();
                }
            }
            // The return value is not used, because onTouchEvent ignores what the detector
            // returns.
            return false;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector == null) {
            return false;
        }
        super.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true claims the gesture, so the detector receives the later MOVE and UP events
        // it needs to detect a fling.
        return true;
    }
}
