/*
 * Abstract vertical LinearLayout that wraps a child view created by a subclass, with a header
 * above it and/or a footer below it. Negative padding hides both, and they are revealed by
 * scrolling the whole layout when the user drags past the child's edge. onInterceptTouchEvent
 * decides when a vertical drag at a ready edge begins. onTouchEvent then feeds each move to
 * moveHeader, which scrolls by half the finger distance and switches state between 0 and 1 around
 * headerHeight. Releasing in state 1 enters refreshing and calls a listener; releasing otherwise
 * animates back through SmoothScrollRunnable. Callers end a refresh with onRefreshComplete.
 */
package com.alibaba.android.babylon.widget.refresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.alibaba.android.babylon.R;

import unnamed.RefreshHeaderView;
import unnamed.ResourceIds4;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    private RefreshHeaderView headerLayout;

    /**
     * Serves both as the release threshold and as the padding and scroll distance used to hide or
     * show either edge view.
     */
    private int headerHeight;

    private OnRefreshListener onRefreshListener;

    private OnRefreshListener2 onRefreshListener2;

    /**
     * Only one animation is active at a time because smoothScrollTo stops the previous one.
     */
    private SmoothScrollRunnable smoothScrollRunnable;

    private boolean isBeingDragged = false;
    // 0: 重置, 1: 松开刷新, 2: 刷新中, 3: 手动刷新
    private int state = 0;
    // 1: 下拉 (header), 2: 上拉 (footer), 3: 两者
    private int mode = 1;
    /**
     * The edge the current drag works on, 1 or 2. It equals mode unless mode is 3, where each drag
     * start sets it; until the first drag it stays 0.
     */
    private int currentMode;

    /**
     * The drag distance is always initialTouchY minus lastTouchY: the first is fixed at
     * ACTION_DOWN, the second follows the finger.
     */
    private float initialTouchY;
    private float initialTouchX;
    private float lastTouchY;
    private int touchSlop;
    private final Handler handler = new Handler();
    private RefreshHeaderView footerLayout;
    private boolean disableScrollingWhileRefreshing = true;
    private boolean pullToRefreshEnabled = true;

    T refreshableView;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);//此时属性就为null
    }

    /**
     * init replaces this mode only when the styled attributes carry a mode value.
     */
    public PullToRefreshBase(Context context, int mode) {
        super(context);
        this.mode = mode;
        init(context, null);
    }


    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        //有属性
        init(context, attrs);
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    public final T getAdapterView(){
        return refreshableView;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final int getCurrentMode() {
        return currentMode;
    }

    public final int getMode() {
        return mode;
    }

    /**
     * State 2 comes from a user release and state 3 from setRefreshing; both count as refreshing.
     */
    public final boolean isRefreshing() {
        return (state == 2 || state == 3);
    }

    public final void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing) {
        this.disableScrollingWhileRefreshing = disableScrollingWhileRefreshing;
    }

    public final void onRefreshComplete() {
        // Does nothing when already reset, so repeated calls cost no extra scroll.
        if (state != 0) {
            resetHeader();
        }
    }

    public final void setOnRefreshListener(OnRefreshListener refreshListener) {
        onRefreshListener = refreshListener;
    }

    public final void setOnRefreshListener(OnRefreshListener2 refreshListener) {
        onRefreshListener2 = refreshListener;
    }

    public final void setPullToRefreshEnabled(boolean enabled) {
        pullToRefreshEnabled = enabled;
    }

    public void setReleaseLabel(String releaseLabel) {
        if (headerLayout != null) {
            headerLayout.setReleaseLabel(releaseLabel);
        }

        if (footerLayout != null) {
            footerLayout.setReleaseLabel(releaseLabel);
        }
    }

    public void setPullLabel(String pullLabel) {
        if (headerLayout != null) {
            headerLayout.setPullLabel(pullLabel);
        }

        if (footerLayout != null) {
            footerLayout.setPullLabel(pullLabel);
        }
    }

    public void setRefreshingLabel(String refreshingLabel) {
        if (headerLayout != null) {
            headerLayout.setRefreshingLabel(refreshingLabel);
        }

        if (footerLayout != null) {
            footerLayout.setRefreshingLabel(refreshingLabel);
        }
    }

    public final void setRefreshing(boolean doScroll) {
        if (!isRefreshing()) {
            setRefreshingInternal(doScroll);
            // Overwrites the 2 set by setRefreshingInternal so a programmatic refresh is recorded
            // as state 3. No listener is called here.
            state = 3;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        if (!pullToRefreshEnabled) {
            return false;
        }
        // Consumes every event during a refresh, so the gesture cannot move the layout or reach
        // the child.
        if (isRefreshing() && disableScrollingWhileRefreshing) {
            return true;
        }

        // Down events that touch a screen edge are ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    //当拉起到一定程度后，就处于返回刷新状态
                    if (state == 1) {
                        // onRefreshListener takes precedence; listener2 is used only when the
                        // plain listener is absent.
                        if (onRefreshListener != null) {
                            setRefreshingInternal(true);
                            onRefreshListener.onRefresh();
                            return true;
                        } else if (onRefreshListener2 != null) {
                            setRefreshingInternal(true);
                            // listener2 is told which edge was pulled, based on currentMode.
                            if (currentMode == 1) {
                                onRefreshListener2.onRefreshFromStart();
                            } else if (currentMode == 2) {
                                onRefreshListener2.onRefreshFromEnd();
                            }

                            return true;
                        }
                        return true;
                    }
                    // 未拉到刷新位置，滚回原处
                    smoothScrollTo(0);
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (isBeingDragged) {
                    // Only lastTouchY changes; moveHeader recomputes the offset from the fixed
                    // initial point, so the scroll tracks absolute finger travel.
                    lastTouchY = event.getY();
                    moveHeader();
                    return true;
                }
                break;

            case MotionEvent.ACTION_DOWN:
                // Returning true keeps this view receiving the rest of the gesture after it
                // records the start point.
                if (isReadyForPull()) {
                    lastTouchY = initialTouchY = event.getY();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {

        if (!pullToRefreshEnabled) {
            return false;
        }

        if (isRefreshing() && disableScrollingWhileRefreshing) {
            return true;
        }

        final int action = event.getAction();

        // Any release or cancel ends interception so the next gesture starts fresh.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isBeingDragged = false;
            return false;
        }

        // Once a drag has begun, every later event is intercepted, so the child stops getting the
        // gesture.
        if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
            return true;
        }

        switch (action) {
            //处理事件
            case MotionEvent.ACTION_MOVE:

                if (isReadyForPull()) {
                    // dy is measured from the last recorded y and xDiff from the down x, so a
                    // mostly horizontal swipe never starts a pull.
                    float y = event.getY(), dy = y - lastTouchY;
                    float yDiff = Math.abs(dy);
                    float xDiff = Math.abs(event.getX() - initialTouchX);

                    //对一些横向移动等事件进行过滤
                    if (yDiff > touchSlop && yDiff > xDiff) {
                        /**
                         * dy>=0，表示向下的方向，为pull_down，其他也是如此
                         */
                        if ((mode == 1 || mode == 3) && dy >= 0.0001f && isReadyForPullStart()) {
                            // initialTouchY stays at the down point, so the first move already
                            // includes the slop. For example, down at 100 starts a drag at 110,
                            // and a move to 120 then scrolls to round(min(100 - 120, 0) / 2) =
                            // -10.
                            lastTouchY = y;
                            isBeingDragged = true;
                            //将当前的模式都设为正在下拉的状态
                            if (mode == 3) {
                                currentMode = 1;
                            }
                        } else if ((mode == 2 || mode == 3) && dy <= 0.0001f && isReadyForPullEnd()) {
                            // An upward drag at the child's end edge selects the footer.
                            lastTouchY = y;
                            isBeingDragged = true;
                            if (mode == 3) {
                                currentMode = 2;
                            }
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_DOWN:

                // Only records the start point; returning the cleared flag lets the child still
                // receive the down event.
                if (isReadyForPull()) {
                    lastTouchY = initialTouchY = event.getY();
                    initialTouchX = event.getX();
                    isBeingDragged = false;
                }
                break;

            default:
                break;
        }

        // True hands the rest of the gesture to onTouchEvent.
        return isBeingDragged;
    }
    // ===========================================================
    // Abstract Methods
    // ===========================================================

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Consulted to decide whether a downward drag may reveal the header.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * Consulted to decide whether an upward drag may reveal the footer.
     */
    protected abstract boolean isReadyForPullEnd();

    // ===========================================================
    // Non-Abstract Methods
    // ===========================================================

    protected void addRefreshableView(Context context, T refreshableView) {
        // Zero height with weight 1 makes the child take the height left over in the layout.
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    protected final RefreshHeaderView getFooterLayout() {
        return footerLayout;
    }

    protected final RefreshHeaderView getHeaderLayout() {
        return headerLayout;
    }

    protected final int getHeaderHeight() {
        return headerHeight;
    }

    protected final int getState() {
        return state;
    }

    /**
     * Returns state to 0, puts both edge views back to their pull appearance and scrolls home.
     */
    protected void resetHeader() {
        state = 0;
        isBeingDragged = false;
        if (headerLayout != null) {
            headerLayout.showPull();
        }
        if (footerLayout != null) {
            footerLayout.showPull();
        }

        smoothScrollTo(0);
    }

    /**
     * A negative scroll reveals the header above the child and a positive one the footer below.
     * currentMode 0, seen in mode 3 before any drag, scrolls to the header.
     */
    protected void setRefreshingInternal(boolean doScroll) {
        state = 2;

        if (headerLayout != null) {
            headerLayout.showRefreshing();
        }
        if (footerLayout != null) {
            footerLayout.showRefreshing();
        }

        if (doScroll) {
            smoothScrollTo(currentMode == 2 ? headerHeight : -headerHeight);
        }
    }

    protected final void setHeaderScroll(int y) {
        scrollTo(0, y);
    }

    /**
     * The old animation is always stopped; a new one starts only if the layout is not already at
     * y.
     */
    protected final void smoothScrollTo(int y) {
        if (smoothScrollRunnable != null) {
            smoothScrollRunnable.stop();
        }
        if (this.getScrollY() != y) {
            smoothScrollRunnable = new SmoothScrollRunnable(handler, this.getScrollY(), y);
            handler.post(smoothScrollRunnable);
        }
    }

    private void init(Context context, AttributeSet attrs) {

        this.setOrientation(LinearLayout.VERTICAL);
        touchSlop = ViewConfiguration.getTouchSlop();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds4.EmotionPanelStyleable.PullToRefreshListView);

        // 初始化模式
        if (typedArray.hasValue(3)) {
            mode = typedArray.getInteger(3, 1);
        }

        // 增加这个 ListView
        refreshableView = createRefreshableView(context, attrs);
        // The child is added first; the header is inserted at index 0 later so it sits above it.
        addRefreshableView(context, refreshableView);

        // 创建 Loading Header
        final String pullLabel = context.getString(R.string.zu);
        final String refreshingLabel = context.getString(R.string.zv);
        final String releaseLabel = context.getString(R.string.zw);

        if (mode == 1 || mode == 3) {
            // The second argument marks which edge each view represents: 1 for header, 2 for
            // footer.
            headerLayout = new RefreshHeaderView(context, 1, releaseLabel, pullLabel, refreshingLabel, typedArray);

            addView(headerLayout, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Measured by hand because layout has not run yet and the height is needed for the
            // padding below.
            measureChild(headerLayout);
            headerHeight = headerLayout.getMeasuredHeight();
        }
        if (mode == 2 || mode == 3) {
            footerLayout = new RefreshHeaderView(context, 2, releaseLabel, pullLabel, refreshingLabel, typedArray);

            addView(footerLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // 测量 Footer View 的高度
            measureChild(footerLayout);
            // In mode 3 the footer's height overwrites the header's, so one value governs both
            // edges.
            headerHeight = footerLayout.getMeasuredHeight();
        }
        // 整个控件的背景
        if (typedArray.hasValue(1)) {

            this.setBackgroundResource(typedArray.getResourceId(1, -1));
        }

        // 列表的背景
        if (typedArray.hasValue(0)) {

            this.refreshableView.setBackgroundResource(typedArray.getResourceId(0, -1));
        }

        typedArray.recycle();
        // Negative padding pushes the edge views outside the visible area. With headerHeight 120
        // in mode 1, top padding -120 places the header at -120..0, and scrollY -120 shows it
        // fully.
        switch (mode) {
            case 2:
                this.setPadding(0, 0, 0, -headerHeight);
                break;
            case 3:
                this.setPadding(0, -headerHeight, 0, -headerHeight);
                break;
            default:// PULL_FROM_START
                this.setPadding(0, -headerHeight, 0, 0);
                break;
        }
        // Mode 3 leaves currentMode to be chosen at each drag start.
        if (mode != 3) {
            currentMode = mode;
        }
    }
    /**
     * Height is left unconstrained unless a positive fixed height is set, so the measured height
     * is what the view asks for.
     */
    private void measureChild(final View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
        int lpHeight = lp.height;
        int heightSpec;

        if (lpHeight > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        child.measure(widthSpec, heightSpec);
    }
    /**
     * Scrolls by half the finger travel, clamped to the active edge's direction. With
     * initialTouchY 300, lastTouchY 560 and headerHeight 120, the new scroll is round(-260 / 2) =
     * -130; since 130 > 120, state becomes 1 and the header shows release. Returns whether state
     * or scroll changed.
     */
    private boolean moveHeader() {
        final int oldHeight = this.getScrollY(), newHeight;

        switch (currentMode) {
            case 2:
                newHeight = Math.round(Math.max(initialTouchY - lastTouchY, 0) / 2.0f);
                break;
            default://PULL_FROM_START
                newHeight = Math.round(Math.min(initialTouchY - lastTouchY, 0) / 2.0f);
                break;
        }

        setHeaderScroll(newHeight);

        if (newHeight != 0) {
            // The threshold is strict, so an offset exactly equal to headerHeight does not arm a
            // refresh.
            if (state == 0 && headerHeight < Math.abs(newHeight)) {
                state = 1;
                //根据不同的模式设置不同的标记
                switch (currentMode) {
                    case 2:
                        footerLayout.showRelease();
                        break;
                    case 1:
                        headerLayout.setVisibility(VISIBLE);
                        headerLayout.showRelease();

                        break;
                }
                return true;

            } else if (state == 1 && headerHeight >= Math.abs(newHeight)) {
                // Pulling back to within headerHeight disarms the release and restores the pull
                // label.
                state = 0;
                //下拉的行为结束
                switch (currentMode) {
                    case 2:
                        footerLayout.reverseToPull();
                        break;
                    case 1:
                        headerLayout.reverseToPull();
                        break;
                }
                return true;
            }
        }

        return oldHeight != newHeight;
    }
    private boolean isReadyForPull() {
        switch (mode) {
            case 1:
                return isReadyForPullStart();
            case 2:
                return isReadyForPullEnd();
            case 3:
                // In mode 3 either edge being ready is enough; the direction picked later decides
                // which edge is used.
                return isReadyForPullEnd() || isReadyForPullStart();
            default:
                return false;
        }
    }

    @Override
    public void setLongClickable(boolean longClickable) {
        // Forwards to the child instead of this layout.
        getRefreshableView().setLongClickable(longClickable);
    }

    // ===========================================================
    // Inner, Anonymous Classes, and Enumerations
    // ===========================================================

    final class SmoothScrollRunnable implements Runnable {

        private final Interpolator interpolator;
        private final int fromY;
        private final int toY;
        private final Handler handler;

        private boolean continueRunning = true;
        private long startTime = -1;
        private int currentY = -1;

        public SmoothScrollRunnable(Handler handler, int fromY, int toY) {

            this.handler = handler;
            this.fromY = fromY;
            this.toY = toY;
            interpolator = new AccelerateDecelerateInterpolator();
        }

        /**
         * The first run only records the start time and reposts. Later runs move along a 190 ms
         * eased curve: from -120 to 0 at 95 ms, normalizedTime is 500, the interpolation is 0.5,
         * deltaY is -60 and currentY is -60. Runs repeat every 16 ms until currentY reaches toY,
         * which the clamp at 1000 guarantees.
         */
        @Override
        public void run() {
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            } else {
                long normalizedTime = (1000 * (System.currentTimeMillis() - startTime)) / 190L;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
                int deltaY = Math.round((fromY - toY) * interpolator.getInterpolation(normalizedTime / 1000f));
                currentY = fromY - deltaY;
                setHeaderScroll(currentY);
            }
            if (continueRunning && toY != currentY) {
                handler.postDelayed(this, 16);
            }
        }

        /**
         * Clears the flag and removes any pending post, so a run already in progress does not
         * repost.
         */
        public void stop() {
            continueRunning = false;
            handler.removeCallbacks(this);
        }

    }

    // ===========================================================
    // Listeners/Interface
    // ===========================================================
    public interface OnRefreshListener {

        public void onRefresh();
    }

    public interface OnRefreshListener2 {

        public void onRefreshFromStart();

        public void onRefreshFromEnd();
    }

    public static interface OnResetListener {
        public void onReset();
    }
}
