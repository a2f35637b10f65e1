/*
 * A ViewPager that ignores all touches while disabled and lets a web view on page index 2 decide
 * horizontal scrolling. It can also animate its own top margin inside a RelativeLayout parent.
 * smoothScrollTo cancels any running animation and posts a new SmoothScrollTask to the view's
 * handler. That task re-posts itself every 16 ms, moving the margin along an accelerate-decelerate
 * curve over 190 ms, and notifies the TopScrollListener once the margin equals the target.
 */
package com.alibaba.android.babylon.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.web.bridge.JsBridgeWebView;

public class CustomViewPager extends ViewPager {

    private TopScrollListener scrollListener;

    private Handler handler = new Handler();
    private SmoothScrollTask scrollTask;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When disabled, returning false here and in onInterceptTouchEvent means the pager neither
        // pages nor steals gestures from its children.
        if (isEnabled()) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isEnabled()) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    public void setOnTopScrollListener(TopScrollListener onScrollListener) {
        this.scrollListener = onScrollListener;
    }

    /**
     * The parent must be a RelativeLayout; otherwise this cast throws.
     */
    protected final void setTopMargin(int topMargin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.topMargin = topMargin;
        setLayoutParams(params);
    }

    public final void smoothScrollTo(int fromTopMarin, int toTopMargin) {
        // The old task is cancelled first so that two tasks never move the margin at the same
        // time.
        stopScrolling();
        this.scrollTask = new SmoothScrollTask(handler, fromTopMarin, toTopMargin);
        handler.post(this.scrollTask);
    }

    public void stopScrolling() {
        if (null != scrollTask) {
            scrollTask.cancel();
        }
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        JsBridgeWebView mWebView = (JsBridgeWebView) v.findViewById(R.id.sf);
        // On item index 2, when the child tree holds that web view, its own answer decides whether
        // the child can scroll sideways; true keeps the pager from taking the swipe.
        if (getCurrentItem() == 2 && mWebView != null) {
            return mWebView.isH5OnScrollHorizontally();
        } else {
            return super.canScroll(v, checkV, dx, x, y);
        }
    }

    final class SmoothScrollTask implements Runnable {

        private final int fromY;
        private final int toY;
        private final Interpolator interpolator;
        private final Handler handler;

        private boolean running = true;
        /**
         * -1 marks a task that has not started; the first run only records the time and moves
         * nothing.
         */
        private long startTime = -1;
        private int currentY;
        /**
         * Stays -1 until the first frame computes a margin, so the first run always re-posts
         * unless the target is -1.
         */
        private int currentTop = -1;
        private boolean resetLoadingLayout = false;

        public SmoothScrollTask(Handler handler, int fromY, int toY, boolean isNeedResetLoadingLayout) {
            this.handler = handler;
            this.fromY = fromY;
            this.currentY = fromY;
            this.toY = toY;
            this.interpolator = new AccelerateDecelerateInterpolator();
            this.resetLoadingLayout = isNeedResetLoadingLayout;
        }

        public SmoothScrollTask(Handler handler, int fromY, int toY) {
            this(handler, fromY, toY, false);
        }

        @Override
        public void run() {
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            } else {

                // Elapsed time is scaled to 0..1000 over 190 ms. Example: 95 ms gives 500, the
                // interpolator returns 0.5, and from 0 to -200 the margin becomes 0 - round(200 *
                // 0.5) = -100. At 190 ms or later it reaches -200 exactly.
                long normalizedTime = (1000 * (System.currentTimeMillis() - startTime)) / 190;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
                final int deltaY = Math.round((fromY - toY) * interpolator.getInterpolation(normalizedTime / 1000f));
                currentTop = fromY - deltaY;

                setTopMargin(currentTop);
            }

            // The task ends when the margin hits the target; a cancelled task is removed from the
            // handler, so its listener call never happens.
            if (running && (toY != currentTop)) {
                handler.postDelayed(this, 16);
            } else {
                if (null != scrollListener) {
                    scrollListener.onTopScrollEnd();
                }
            }
        }

        public void cancel() {
            this.running = false;
            handler.removeCallbacks(this);
        }

    }

    public interface TopScrollListener {

        void onTopScrollEnd();

    }

}
