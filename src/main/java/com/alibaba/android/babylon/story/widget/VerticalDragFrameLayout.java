package com.alibaba.android.babylon.story.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.ResourceIds4;

/**
 * A FrameLayout whose child named by the dragView attribute can be dragged up and down, between
 * the bounds set by setDragBounds (space kept free at the top and at the bottom). The child stays
 * where it was dropped. With no dragView the layout behaves as a plain FrameLayout.
 */
public class VerticalDragFrameLayout extends FrameLayout {

    private int dragViewId;
    private int dragTop;
    private int dragBottom;
    private ViewDragHelper dragHelper;
    /** top of the dragged child once it was dropped; -1 while it keeps its laid-out place */
    private int droppedTop = -1;

    private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return dragViewId != 0 && child.getId() == dragViewId;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            int minTop = getPaddingTop() + dragTop;
            int maxTop = getHeight() - child.getHeight() - dragBottom;
            return Math.min(Math.max(top, minTop), maxTop);
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return child.getLeft();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return getMeasuredHeight() - child.getMeasuredHeight();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            droppedTop = releasedChild.getTop();
        }
    };

    public VerticalDragFrameLayout(Context context) {
        this(context, null);
    }

    public VerticalDragFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalDragFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds4.EmotionPanelStyleable.VerticalDragFrameLayout);
            dragViewId = a.getResourceId(0, 0);
            a.recycle();
        }
        dragHelper = ViewDragHelper.create(this, 1.0f, dragCallback);
    }

    /**
     * Space in pixels the dragged child keeps free at the top and at the bottom of this layout.
     */
    public void setDragBounds(int top, int bottom) {
        this.dragTop = top;
        this.dragBottom = bottom;
        droppedTop = -1;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (droppedTop >= 0 && dragViewId != 0) {
            View dragView = findViewById(dragViewId);
            if (dragView != null) {
                dragView.offsetTopAndBottom(droppedTop - dragView.getTop());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (dragViewId == 0) {
            return super.onInterceptTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            dragHelper.cancel();
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragViewId == 0) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        boolean underDragView = false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            underDragView = dragHelper.isViewUnder(findViewById(dragViewId), (int) event.getX(), (int) event.getY());
        }
        return underDragView || super.onTouchEvent(event);
    }
}
