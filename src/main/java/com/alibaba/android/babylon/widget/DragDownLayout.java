/*
 * A FrameLayout that lets the user pull its content downward while a DragListener allows it. On
 * release it either slides the content away and hides the view, or springs it back.
 * onInterceptTouchEvent claims a gesture once it moves down past the touch slop, more vertically
 * than horizontally. onTouchEvent then maps finger travel to a negative scrollY, reports progress
 * and, on release, starts a Scroller animation. computeScroll drives that animation and uses
 * scrollState to fire onCloseAnimate or onSettled once it ends. The dragging flag and the
 * lastY/downY positions are shared between the two touch methods.
 */
package com.alibaba.android.babylon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

import unnamed.ResourceIds4;

public class DragDownLayout extends FrameLayout {

    private DragListener dragListener;

    private float lastY;
    private float downX;
    private float downY;
    private int touchSlop;
    private int touchSlopThreshold;
    private Scroller scroller;

    /**
     * Pull distance in scroll pixels beyond which a release closes the view; attribute index 0 can
     * override the 3200 default.
     */
    private int maxDistance = 3200;
    /**
     * 1 means idle, 0 means a close animation is running, and 2 means a spring-back animation is
     * running; computeScroll acts on 0 and 2 once.
     */
    private int scrollState = 1;
    private int maxFlingVelocity;
    private int minFlingVelocity;
    private int activePointerId;
    private float yVelocity;
    private VelocityTracker velocityTracker;
    private double dragRatio = 1;
    private boolean cameraRelease = true;

    private boolean dragging = false;

    public DragDownLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DragDownLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        touchSlopThreshold = touchSlop;
        scroller = new Scroller(context);
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();

        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds4.EmotionPanelStyleable.DragView);

        if (a.hasValue(0)) {
            maxDistance = a.getDimensionPixelSize(0, 3200);
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        // Finger travel is divided by this ratio. Example: a 1920 px screen and a maxDistance of
        // 3200 give 0.3, so a 300 px pull scrolls by 1000. Reaching maxDistance always takes half
        // the screen height of finger travel, whatever maxDistance is.
        dragRatio = ((double) screenHeight / (maxDistance * 2));

        a.recycle();
    }

    public void setCameraRelease(boolean isCameraRelease) {
        this.cameraRelease = isCameraRelease;
    }

    private boolean canDragDown() {
        return null != dragListener && dragListener.canDrag();
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        // Always handle the case of the touch gesture being complete.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            dragging = false;

            return dragging;
        }

        // Once dragging is true, further moves are intercepted without checking again, until an up
        // or cancel event clears the flag.
        if (action == MotionEvent.ACTION_DOWN || !dragging) {
            switch (action) {

                case MotionEvent.ACTION_DOWN:
                    // When dragging is not allowed, the previous positions stay as they were and
                    // no drag can start later in this gesture.
                    if (canDragDown()) {
                        lastY = downY = ev.getY();
                        downX = ev.getX();
                        dragging = false;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    float newY = ev.getY();
                    float dy = newY - lastY;
                    float yDiff = Math.abs(dy);
                    float newX = ev.getX();
                    float xDiff = Math.abs(newX - downX);

                    // Example with a slop of 16: moving 20 px down and 5 px sideways from the down
                    // point intercepts. A pull upward (dy negative) or a mostly sideways move
                    // never does.
                    if (canDragDown() && yDiff > touchSlopThreshold && yDiff > xDiff && dy >= 0.0001f) {
                        if (canDragDown()) {
                            lastY = newY;
                            dragging = true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        return dragging;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        boolean handled = false;

        if ((event.getAction() == MotionEvent.ACTION_DOWN) && (event.getEdgeFlags() != 0)) {
            // Don't handle edge touches immediately -- they may actually belong
            // to one of our
            // descendants.
            return false;
        }

        // Every event is sampled before the switch; the tracker is released on up, cancel and
        // outside.
        addVelocitySample(event);
        VelocityTracker verTracker = velocityTracker;

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Returning false on down when dragging is not allowed means this view gets no
                // further events for the gesture.
                if (canDragDown()) {
                    activePointerId = event.getPointerId(0);
                    lastY = downY = event.getY();
                    handled = true;
                }

                break;

            case MotionEvent.ACTION_UP:
                recycleVelocityTracker();
                if (dragging) {
                    dragging = false;

                    int scrollY = getScrollY();
                    if (scrollY != 0) {

                        // Velocity is capped at maxFlingVelocity when computed, so this test
                        // excludes only a release moving at that cap.
                        if (-scrollY >= maxDistance && yVelocity < maxFlingVelocity) {
                            // Animates over 500 ms to a scrollY of -getHeight(), which puts the
                            // content fully below the view; computeScroll then hides the view.
                            scroller.startScroll(0, scrollY, 0, -getHeight() - scrollY, 500);
                            scrollState = 0;
                        } else {
                            // Springs back to 0; onRelease fires as the animation starts, and
                            // onSettled fires after it ends.
                            scroller.startScroll(0, scrollY, 0, -scrollY, 500);
                            scrollState = 2;
                            if (null != dragListener) {
                                dragListener.onRelease();
                            }
                        }

                        // invalidate leads to a redraw, which calls computeScroll for each
                        // animation frame.
                        invalidate();
                        handled = true;
                    }
                }

                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Units of 1000 give pixels per second; the last value is kept in yVelocity
                    // for the up event.
                    verTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    yVelocity = verTracker.getYVelocity(activePointerId);

                    float newY = event.getY();
                    lastY = newY;
                    // The offset is recomputed from downY each time rather than added step by
                    // step, so dropped events do not accumulate error.
                    updateDragOffset();

                    if (null != dragListener) {
                        dragListener.onDragging(getScrollY(), maxDistance);
                    }

                    handled = true;
                }

                break;

            case MotionEvent.ACTION_CANCEL:
            // The spring-back here leaves scrollState unchanged, so it ends without a listener
            // callback.
            case MotionEvent.ACTION_OUTSIDE:
                recycleVelocityTracker();
                if (getScrollY() != 0) {
                    scroller.startScroll(0, getScrollY(), 0, -getScrollY(), 300);
                    invalidate();
                }

                break;
            default:
                break;
        }

        return handled;

    }

    private void addVelocitySample(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            // The field is cleared so that the next event obtains a fresh tracker.
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private boolean updateDragOffset() {
        int oldHeight = getScrollY();

        float deltaY = downY - lastY;
        // Only a finger below the start point counts; travel above it clamps to 0. Example: 60 px
        // below with a ratio of 0.3 gives round(-60 / 0.3) = -200.
        int newHeight = (int) Math.round(Math.min(deltaY, 0.0f) / dragRatio);
        setScroll(newHeight);

        return newHeight != 0 || oldHeight != newHeight;
    }

    protected final void setScroll(int left) {
        scrollTo(0, left);
    }

    @Override
    public void computeScroll() {
        // Each frame applies the Scroller position and schedules the next one. After the animation
        // finishes, the state is reset to 1, so each end callback fires once.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        } else if (scrollState == 0) {
            setVisibility(GONE);
            scrollState = 1;
            if (null != dragListener) {
                // Passes 500, the duration of the close animation.
                dragListener.onCloseAnimate(500);
            }
        } else if (scrollState == 2) {
            scrollState = 1;
            if (null != dragListener) {
                dragListener.onSettled();
            }
        }
    }

    public void setOnDragListener(DragListener listener) {
        this.dragListener = listener;
    }

    /**
     * canDrag gates the start of every drag. onDragging receives the current scrollY, which is
     * zero or negative, together with maxDistance.
     */
    public interface DragListener {

        public void onDragging(int moveDistance, int maxDistance);
        public void onSettled();
        public void onRelease();
        public void onCloseAnimate(int distance);
        public boolean canDrag();

    }

}
