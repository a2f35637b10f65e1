package com.alibaba.android.babylon.emotion.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import unnamed.TipDragShadowBuilder;

/**
 * A list whose rows are put in order by hand: a long press lifts the row (shown as a float view
 * under the finger), moving drags it, and letting go drops it where the finger is; the drop
 * listener then moves the item in the adapter.
 */
public class DragSortListView extends ListView {

    /**
     * Told where a dragged row was dropped (adapter positions, headers not counted).
     */
    public interface DropListener {
        void drop(int from, int to);
    }

    /**
     * Makes the view shown under the finger while a row is dragged.
     */
    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDragFloatView(View floatView, Point position, Point touch);

        void onDestroyFloatView(View floatView);
    }

    private DropListener dropListener;
    private FloatViewManager floatViewManager;

    private View floatView;
    private int dragFrom = INVALID_POSITION;
    private int touchY;
    private int grabOffsetY;
    private final Point floatPosition = new Point();
    private final Point touchPoint = new Point();

    public DragSortListView(Context context) {
        super(context);
        init();
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        floatViewManager = new TipDragShadowBuilder(this);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return startDrag(position - getHeaderViewsCount(), view);
            }
        });
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        this.floatViewManager = manager;
    }

    private boolean startDrag(int position, View row) {
        if (position < 0 || floatViewManager == null) {
            return false;
        }
        floatView = floatViewManager.onCreateFloatView(position);
        if (floatView == null) {
            return false;
        }
        dragFrom = position;
        grabOffsetY = touchY - row.getTop();
        floatView.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
        floatView.layout(0, 0, row.getWidth(), row.getHeight());
        moveFloatView();
        return true;
    }

    private void moveFloatView() {
        floatPosition.set(0, touchY - grabOffsetY);
        touchPoint.set(0, touchY);
        if (floatViewManager != null && floatView != null) {
            floatViewManager.onDragFloatView(floatView, floatPosition, touchPoint);
        }
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchY = (int) ev.getY();
        }
        return floatView != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        touchY = (int) ev.getY();
        if (floatView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                moveFloatView();
                return true;
            case MotionEvent.ACTION_UP:
                drop(true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                drop(false);
                return true;
            default:
                return true;
        }
    }

    private void drop(boolean commit) {
        int to = pointToPosition(getWidth() / 2, touchY);
        if (to == INVALID_POSITION) {
            to = touchY < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        to -= getHeaderViewsCount();
        int itemCount = getCount() - getHeaderViewsCount() - getFooterViewsCount();
        to = Math.max(0, Math.min(itemCount - 1, to));
        int from = dragFrom;
        if (floatViewManager != null) {
            floatViewManager.onDestroyFloatView(floatView);
        }
        floatView = null;
        dragFrom = INVALID_POSITION;
        invalidate();
        if (commit && dropListener != null && from != INVALID_POSITION) {
            dropListener.drop(from, to);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatView != null) {
            canvas.save();
            canvas.translate(floatPosition.x, floatPosition.y);
            floatView.draw(canvas);
            canvas.restore();
        }
    }
}
