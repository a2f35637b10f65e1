/*
 * Shows adapter items side by side and scrolls them horizontally, creating child views only for
 * the visible strip. Drags, flings and selections change currentX or set a pending flag, then call
 * requestLayout. Each onLayout pass compares currentX with lastScrollX, recycles children that
 * left the view into a queue, asks the adapter for new ones to fill the gaps, and positions them
 * all. firstIndex and lastIndex bracket the adapter positions held as children. minX and maxX
 * become the scroll limits once the first or last item has been reached. Touches go to the
 * children first and then to a GestureDetector that drives the scroll.
 */
package com.alibaba.android.babylon.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

public class HorizontalListView extends AdapterView<ListAdapter> {

    protected ListAdapter adapter;
    protected Scroller scroller;
    /**
     * currentX is the scroll position wanted for the next layout; lastScrollX is the position the
     * children were last laid out at, and their difference is the dx each layout applies.
     */
    protected int currentX;
    protected int lastScrollX;
    /**
     * Bit 0x0004 is what hasPendingSelection tests and bit 0x0008 is what hasPendingRestore tests;
     * onLayout clears each once handled.
     */
    int flags = 0;
    public boolean scrollable = true;
    /**
     * The first child is adapter position firstIndex + 1, so -1 means item 0 is already a child or
     * nothing has been added yet. lastIndex is the position just after the last child.
     */
    private int firstIndex = -1;
    private int lastIndex = 0;
    /**
     * The bounds start unbounded and are set once fillRight or fillLeft reaches the last or first
     * item; after that maxX is at least 0 and minX at most 0.
     */
    private int maxX = Integer.MAX_VALUE;
    private int minX = Integer.MIN_VALUE;
    /**
     * Left x for the selected child when the next layout rebuilds around a selection;
     * addInitialChild may shift it to close empty space.
     */
    private int displayOffset;
    /**
     * Left x of the first child before spacing. It grows by each width recycled off the left,
     * shrinks by each width added there, and moves by dx in positionChildren.
     */
    private int removedWidth = 0;
    private GestureDetector gestureDetector;
    /**
     * Views removed off screen; each is handed back to the adapter as the convertView of a later
     * getView call.
     */
    private Queue<View> recycler = new LinkedList<View>();
    private OnItemSelectedListener onItemSelectedListener;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private OnScrollListener scrollListener;
    private boolean dataChanged = false;
    private int selectedPosition;
    private int firstVisible = 0;
    private DataSetObserver dataObserver = new DataSetObserver() {

        // Only marks the change, so the next layout drops the children while keeping the scroll
        // position or pending selection.
        @Override
        public void onChanged() {
            synchronized (HorizontalListView.this) {
                dataChanged = true;
            }
            invalidate();
            requestLayout();
        }

        // Unlike onChanged, this resets scroll state and drops the children at once.
        @Override
        public void onInvalidated() {
            resetAndRelayout();
            invalidate();
            requestLayout();
        }

    };
    /**
     * Set by every requestLayout and cleared in onLayout; a pending restore is applied only while
     * it is set.
     */
    private boolean layoutRequested;
    private int savedPosition = -1;
    private View anchorView;
    private int spacing = 0;
    private boolean touchFinished;
    /**
     * Last state sent through notifyScrollState; both notify methods skip a state equal to it.
     */
    private int scrollState;

    public HorizontalListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        resetState();
    }

    /**
     * A new Scroller drops any running fling. The gesture detector is only built outside the
     * layout editor.
     */
    private synchronized void resetState() {
        firstIndex = -1;
        lastIndex = 0;
        removedWidth = 0;
        lastScrollX = 0;
        currentX = 0;
        firstVisible = 0;
        selectedPosition = 0;
        displayOffset = 0;
        maxX = Integer.MAX_VALUE;
        minX = Integer.MIN_VALUE;
        scroller = new Scroller(getContext());
        if (!isInEditMode()) {
            gestureDetector = new GestureDetector(getContext(), gestureListener);
        }
    }

    /**
     * Brackets selectedPosition so that addInitialChild adds it, fillRight continues from the next
     * position and fillLeft from the previous one. Unlike resetState, it keeps the scroller,
     * selection and displayOffset.
     */
    private synchronized void resetToSelection() {
        firstIndex = selectedPosition - 1;
        lastIndex = selectedPosition + 1;
        firstVisible = selectedPosition;
        removedWidth = 0;
        lastScrollX = 0;
        currentX = 0;
        maxX = Integer.MAX_VALUE;
        minX = Integer.MIN_VALUE;
        if (!isInEditMode()) {
            gestureDetector = new GestureDetector(getContext(), gestureListener);
        }
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public View getSelectedView() {
        // The child index is the selected position minus the first visible one; getChildAt gives
        // null when the selection is not among the children.
        return getChildAt(selectedPosition - getFirstVisiblePosition());
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Moves the data observer to the new adapter and marks the data changed so the next layout
        // rebuilds; with a null adapter onLayout returns early.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.registerDataSetObserver(dataObserver);
        }
        dataChanged = true;
        requestLayout();
    }

    private synchronized void resetAndRelayout() {
        // Children are removed without being offered to the recycler.
        resetState();
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstVisible;
    }

    @Override
    public int getLastVisiblePosition() {
        // Assumes the children hold consecutive positions from firstVisible; with no children this
        // gives firstVisible - 1.
        return firstVisible + getChildCount() - 1;
    }

    @Override
    public void setSelection(int position) {
        selectPosition(position, 0);
    }

    public void selectPosition(int position, int offset) {
        // offset is measured from the left padding; a layout is requested only when a position was
        // accepted.
        if (setSelectionInternal(position, offset) >= 0) {
            requestLayout();
        }
    }

    private int setSelectionInternal(int position, int offset) {
        // Returns the accepted position, or -1 when there is no adapter or the position is out of
        // range. Outside touch mode the position moves forward to the next enabled item; for
        // example, with items 2 and 3 disabled, 2 becomes 4.
        int selectPosition = -1;
        if (adapter != null) {
            if (position >= 0 && position < adapter.getCount()) {
                if (!isInTouchMode()) {
                    position = getEnabledPosition(position, true);
                }
                // A negative result means no enabled item at or after the position; the selection
                // is then left unchanged and -1 is returned.
                if (position >= 0) {
                    flags |= 0x0004;
                    selectedPosition = position;
                    displayOffset = getPaddingLeft() + offset;
                }
                selectPosition = position;
            }
        }
        return selectPosition;
    }

    public boolean hasPendingSelection() {
        return hasFlag(flags, 0x0004);
    }

    private boolean hasFlag(int sourceFlag, int compareFlag) {
        return ((sourceFlag & compareFlag) == compareFlag);
    }

    @Override
    public void requestLayout() {
        // Records that a layout was asked for before passing the request on.
        layoutRequested = true;
        super.requestLayout();
    }

    public boolean hasPendingRestore() {
        return hasFlag(flags, 0x0008);
    }

    private int getEnabledPosition(int position, boolean down) {
        // Returns -1 in touch mode or without an adapter. Otherwise down scans forward and up
        // scans backward for an enabled item. For example, with 5 items where only 0 and 4 are
        // enabled, 2 gives 4 downward and 0 upward; a scan that runs off either end gives -1.
        int enabledPosition = -1;
        ListAdapter adapter = this.adapter;
        if (adapter != null && !isInTouchMode()) {
            final int count = adapter.getCount();
            if (!adapter.areAllItemsEnabled()) {
                if (down) {
                    position = Math.max(0, position);
                    while (position < count && !adapter.isEnabled(position)) {
                        position++;
                    }
                } else {
                    position = Math.min(position, count - 1);
                    while (position >= 0 && !adapter.isEnabled(position)) {
                        position--;
                    }
                }
                if (position >= 0 && position < count) {
                    enabledPosition = position;
                }
            } else if (position >= 0 && position < count) {
                enabledPosition = position;
            }
        }
        return enabledPosition;
    }

    private void addAndMeasureChild(final View child, int viewPos) {
        // A child without params gets wrap-content width and match-parent height. viewPos -1
        // appends the child and 0 prepends it.
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }

        // preventRequestLayout true attaches the child without starting another layout while
        // onLayout runs.
        addViewInLayout(child, viewPos, params, true);
        // Height is this view's measured height, exact, reduced by vertical padding. Width:
        // match-parent takes this view's full measured width, wrap-content leaves the child
        // unconstrained, and a fixed size is used as is.
        final int itemHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(itemHeight,
                getPaddingTop() + getPaddingBottom(), params.height);

        int childWidthSpec;
        if (params.width == LayoutParams.MATCH_PARENT) {
            childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
                    MeasureSpec.EXACTLY);
        } else if (params.width == LayoutParams.WRAP_CONTENT) {
            childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        } else {
            childWidthSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
        }

        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Without an adapter no child is touched.
        if (adapter == null) {
            return;
        }

        // A pending restore is cleared even when no layout was requested. When one was, it selects
        // savedPosition offset by the anchor view's left edge, which sets the pending-selection
        // bit handled below.
        if (hasPendingRestore()) {
            flags &= ~0x0008;
            if (layoutRequested) {
                firstVisible = savedPosition;
                setSelectionInternal(savedPosition, (anchorView == null ? 0 : anchorView.getLeft()));
            }
        }
        if (layoutRequested) {
            layoutRequested = false;
        }
        // After a data change, a pending selection rebuilds around it; otherwise every child is
        // dropped and the state reset, but the old scroll position is put back.
        if (dataChanged) {
            if (hasPendingSelection()) {
                resetToSelection();
            } else {
                // With lastScrollX now 0, dx becomes minus the old scroll, so items are re-added
                // from position 0 and shifted left by it. For example, an old scroll of 120 places
                // item 0 at x -120.
                int oldCurrentX = lastScrollX;
                resetState();
                removeAllViewsInLayout();
                currentX = oldCurrentX;
            }
            dataChanged = false;
        }

        // While a fling runs, its current x replaces currentX.
        if (scroller.computeScrollOffset()) {
            int scrollx = scroller.getCurrX();
            currentX = scrollx;
        }

        // Clamping to the learned bounds also stops a fling that reached an end.
        if (currentX <= minX) {
            currentX = minX;
            scroller.forceFinished(true);
        }
        if (currentX >= maxX) {
            currentX = maxX;
            scroller.forceFinished(true);
        }

        // positionChildren gets displayOffset rather than a delta because removedWidth now holds
        // minus the width added left of the selection. The selected child therefore starts at
        // displayOffset.
        if (hasFlag(flags, 0x0004)) {
            removeAllViewsInLayout();
            resetToSelection();
            addInitialChild(selectedPosition, displayOffset);
            positionChildren(displayOffset);
            // A fling still running is kept, but its end point is pulled inside the bounds the
            // rebuild just set.
            if (scroller.computeScrollOffset()) {
                int finalX = scroller.getFinalX();
                finalX = Math.min(finalX, maxX);
                finalX = Math.max(finalX, minX);
                scroller.setFinalX(finalX);
            }
            flags &= ~0x0004;
        } else {
            // dx is how far the children move this pass. For example, lastScrollX 0 and currentX
            // 30 give dx -30: every child shifts 30 px left, those leaving are recycled, and new
            // ones fill from the right.
            int dx = lastScrollX - currentX;
            recycleOffscreenChildren(dx);
            fillGaps(dx);
            positionChildren(dx);

            // Both bounds at 0 mean no scroll room on either side, so the move is undone and any
            // fling stopped.
            if (minX == 0 && maxX == 0) {
                currentX = lastScrollX;
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
            }
        }

        lastScrollX = currentX;

        // A running fling keeps requesting layouts, so each pass advances currentX from the
        // scroller until the fling finishes.
        if (!scroller.isFinished()) {
            requestLayout();
        } else {
            // notifyScroll must run first, because notifyScrollState stores IDLE in scrollState
            // and notifyScroll's check would then suppress the position report.
            notifyScroll(OnScrollListener.SCROLL_STATE_IDLE);
            notifyScrollState(OnScrollListener.SCROLL_STATE_IDLE);
        }
    }

    private void fillGaps(int dx) {
        // Each edge falls back to 0 when there are no children.
        View view = getChildAt(getChildCount() - 1);
        int rightEdge = view != null ? view.getRight() : 0;
        fillRight(rightEdge, dx);

        view = getChildAt(0);
        int leftEdge = view != null ? view.getLeft() : 0;
        fillLeft(leftEdge, dx);
    }

    /**
     * Adds the child for position at left, fills right and left from it, and adjusts displayOffset
     * so neither end shows empty space when the items allow. For example, width 300, three 80 px
     * items, selecting item 2 at offset 0: the 220 px gap on the right moves left and
     * displayOffset to 220. Items 1 and 0 then leave 60 px uncovered, so displayOffset drops to
     * 160 and the items land at 0, 80 and 160.
     */
    private void addInitialChild(int position, int left) {
        View view = adapter.getView(position, recycler.poll(), this);
        if (view != null) {
            addAndMeasureChild(view, -1);
            if (view != null) {
                int right = left + view.getMeasuredWidth();
                // A child wholly off the left or sticking out past the right edge restarts at x 0.
                if (view.getMeasuredWidth() + left < 0 || right > getMeasuredWidth()) {
                    displayOffset = 0;
                    left = 0;
                    right = view.getMeasuredWidth();
                }

                fillRight(right, 0);
                // Correct offset if we have empty space on the right
                int width = getMeasuredWidth() - getChildrenWidth(0, getChildCount()) - left;
                // Counted before fillLeft so the children it prepends are the first
                // getChildCount() - childCount.
                int childCount = getChildCount();
                if (width > 0) {
                    left += width;
                    displayOffset += width;
                }
                fillLeft(left, 0);
                // If the prepended width does not reach back to x 0, displayOffset moves left by
                // the shortfall.
                width = left - getChildrenWidth(0, getChildCount() - childCount);
                // Correct offset if we have empty space on the left
                if (width > 0) {
                    displayOffset -= width;
                }
            }
        }
    }

    /**
     * Sums measured widths of children in [start, end), without spacing.
     */
    int getChildrenWidth(int start, int end) {
        int width = 0;
        for (int i = start; i < end; i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    private void fillRight(int rightEdge, int dx) {
        if (lastIndex >= adapter.getCount()) {
            // Once the last item is a child, maxX is the scroll at which its right edge meets the
            // view's right edge. For example, lastScrollX 100, edge 500 and width 300 give 300.
            maxX = lastScrollX + rightEdge - getWidth();
        }
        // Adds items while the right edge, after this pass's shift dx, would still be inside the
        // view.
        while (rightEdge + dx < getWidth() && lastIndex < adapter.getCount()) {
            View view = adapter.getView(lastIndex, recycler.poll(), this);
            addAndMeasureChild(view, -1);
            rightEdge += view.getMeasuredWidth();
            if (lastIndex == adapter.getCount() - 1) {
                maxX = lastScrollX + rightEdge - getWidth();
            }
            lastIndex++;
        }
        if (maxX < 0) {
            maxX = 0;
        }
    }

    private void fillLeft(int leftEdge, int dx) {
        if (firstIndex < 0) {
            // Once item 0 is a child, minX is the scroll at which its left edge would sit at x 0.
            minX = lastScrollX + leftEdge;
        }
        while (leftEdge + dx > 0 && firstIndex >= 0) {
            View view = adapter.getView(firstIndex, recycler.poll(), this);
            addAndMeasureChild(view, 0);
            leftEdge -= view.getMeasuredWidth();
            if (firstIndex == 0) {
                minX = lastScrollX + leftEdge;
            }
            firstIndex--;
            removedWidth -= view.getMeasuredWidth();
        }
        if (minX > 0) {
            minX = 0;
        }
        // Keeps getFirstVisiblePosition in step with the first child after recycling and filling.
        firstVisible = firstIndex + 1;
    }

    private void recycleOffscreenChildren(int dx) {
        View view = getChildAt(0);
        while (view != null) {
            if (view.getRight() + dx <= 0) {
                int viewWidth = view.getMeasuredWidth();
                // Adding the removed width keeps removedWidth equal to the new first child's left
                // edge.
                removedWidth += viewWidth;
                recycler.offer(view);
                removeViewInLayout(view);
                firstIndex++;
            } else {
                break;
            }
            view = getChildAt(0);

        }
        view = getChildAt(getChildCount() - 1);
        while (view != null) {
            if (view.getLeft() + dx >= getWidth()) {
                recycler.offer(view);
                removeViewInLayout(view);
                lastIndex--;
            } else {
                break;
            }
            view = getChildAt(getChildCount() - 1);
        }
    }

    private void positionChildren(int dx) {
        int childCount = getChildCount();
        if (childCount > 0) {
            // The first child starts at removedWidth after the shift, and each child gets spacing
            // before it; tops are 0.
            removedWidth += dx;
            int left = removedWidth;
            View child;
            for (int i = 0; i < childCount; i++) {
                child = getChildAt(i);
                int width = child.getMeasuredWidth();
                if (i + 1 == getChildCount()) {
                    // The last child is re-measured at most the view's width plus spacing wide, so
                    // its laid-out width can differ from the width counted during filling.
                    child.measure(MeasureSpec.makeMeasureSpec(getWidth() + spacing, MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
                    width = child.getMeasuredWidth();
                }
                left += spacing;
                child.layout(left, 0, left + width, child.getMeasuredHeight());
                left += width;
            }
        }
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The gesture detector sees every event even after a child handled it, and the result is
        // true if either consumed it.
        boolean handled = super.dispatchTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        touchFinished = (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP);
        return handled;
    }

    void notifyScroll(int state) {
        // Reports the first visible position, last minus first, and the adapter count, only when
        // the state differs from scrollState; this method does not update scrollState.
        if (scrollListener != null && state != scrollState) {
            int first = getFirstVisiblePosition();
            int visibleCount = getLastVisiblePosition() - first;
            int count = adapter.getCount();
            scrollListener.onScrollStateChanged(this, first, visibleCount, count);
        }
    }

    void notifyScrollState(int state) {
        // Repeated calls with the same state are dropped, so a drag reports SCROLL once.
        if (scrollListener != null && state != scrollState) {
            scrollState = state;
            scrollListener.onScroll3(this, state);
        }
    }

    protected boolean handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        synchronized (this) {
            notifyScrollState(OnScrollListener.SCROLL_STATE_FLING);
            // Velocity is negated because a rightward finger fling should lower currentX, giving a
            // positive dx that moves content right. computeScrollOffset gives the scroller its
            // first position before onLayout reads it.
            scroller.fling(currentX, 0, (int) -velocityX, 0, minX, maxX, 0, 0);
            scroller.computeScrollOffset();
        }
        requestLayout();
        return true;
    }

    protected boolean handleDown(MotionEvent event) {
        // A touch down stops any fling where it is.
        scroller.forceFinished(true);
        notifyScrollState(OnScrollListener.SCROLL_STATE_IDLE);
        return true;
    }

    protected boolean handleScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        synchronized (this) {
            notifyScrollState(OnScrollListener.SCROLL_STATE_SCROLL);
            // distanceX is positive when the finger moves left. Up to 30 px it moves currentX by
            // the full amount (12 gives +12); beyond that by a single pixel (45 gives +1).
            if (Math.abs((int) distanceX) > 30) {
                currentX += (distanceX > 0 ? 1 : -1);
            } else currentX += (int) distanceX;
        }
        requestLayout();
        return true;
    }

    private GestureDetector.OnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent motionEvent) {
                    return handleDown(motionEvent);
                }

                @Override
                public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2,
                                       float velocityX, float velocityY) {
                    return handleFling(motionEvent1, motionEvent2, velocityX, velocityY);
                }

                @Override
                public boolean onScroll(MotionEvent motionEvent1, MotionEvent motionEvent2,
                                        float distanceX, float distanceY) {
                    return handleScroll(motionEvent1, motionEvent2, distanceX, distanceY);
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                    // Only the first child under the tap is reported, and the tap counts as
                    // handled even when no child matched.
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        if (isEventOnChild(motionEvent, child)) {
                            if (onItemClickListener != null) {
                                // Child i is adapter position firstIndex + 1 + i; for example,
                                // firstIndex 4 and i 2 give position 7.
                                onItemClickListener.onItemClick(
                                        HorizontalListView.this,
                                        child,
                                        firstIndex + 1 + i,
                                        adapter.getItemId(firstIndex + 1 + i));
                            }
                            if (onItemSelectedListener != null) {
                                onItemSelectedListener.onItemSelected(
                                        HorizontalListView.this,
                                        child,
                                        firstIndex + 1 + i,
                                        adapter.getItemId(firstIndex + 1 + i));
                            }
                            break;
                        }

                    }
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent motionEvent) {
                    int childCount = getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = getChildAt(i);
                        if (isEventOnChild(motionEvent, child)) {
                            if (onItemLongClickListener != null) {
                                onItemLongClickListener.onItemLongClick(
                                        HorizontalListView.this,
                                        child,
                                        firstIndex + 1 + i,
                                        adapter.getItemId(firstIndex + 1 + i));
                            }
                            break;
                        }
                    }
                }

                private boolean isEventOnChild(MotionEvent event, View child) {
                    // Compares the event's raw screen coordinates with the child's on-screen
                    // bounds, so this view's own offset does not matter.
                    Rect viewRect = new Rect();
                    int[] childPosition = new int[2];
                    child.getLocationOnScreen(childPosition);
                    int left = childPosition[0];
                    int right = left + child.getWidth();
                    int top = childPosition[1];
                    int bottom = top + child.getHeight();
                    viewRect.set(left, top, right, bottom);
                    return viewRect.contains((int) event.getRawX(), (int) event.getRawY());
                }

            };

    /**
     * onScroll3 receives each state change; onScrollStateChanged receives positions only when the
     * state becomes idle.
     */
    public interface OnScrollListener {

        /**
         * The view is not scrolling.
         */
        int SCROLL_STATE_IDLE = 0;

        /**
         * The user is scrolling using touch.
         */
        int SCROLL_STATE_SCROLL = 1;

        /**
         * The user has performed a fling.
         */
        int SCROLL_STATE_FLING = 2;

        /**
         * Called when the scroll state changes.
         */
        void onScroll3(AdapterView<?> listView, int scrollState);

        /**
         * Called after a layout pass once scrolling has finished.
         *
         * @param listView The view whose scroll state is being reported
         * @param first    the index of the first visible item
         * @param count    the last visible position minus the first
         * @param total    the number of items in the adapter
         */
        void onScrollStateChanged(AdapterView<?> listView, int first, int count, int total);
    }


}
