/*
 * Floats bubble views up from a given point. Each spawn takes a recycled BubbleView or makes a new
 * one, pins it to the bottom-left with a left margin of x, and plays a 500 ms fade-and-grow. It
 * then moves the bubble for 2 s along a curve from BezierPointEvaluator built on two random
 * control points, fading it out on the way. When the animation ends, CleanupListener removes the
 * view, restores its transform and alpha, and queues it for reuse. All random points come from
 * width and height set in onMeasure, which are zero before the first measure.
 */
package com.alibaba.android.babylon.story.player.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.android.babylon.R;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

import unnamed.BezierPointEvaluator;

public class PeriscopeLayout extends RelativeLayout {

    /**
     * Last measured size of the layout; every control point and end point is drawn from it.
     */
    private int width;
    private int height;
    private Interpolator linearInterpolator = new LinearInterpolator();
    private Interpolator decelerateInterpolator = new DecelerateInterpolator();
    private Interpolator accelerateInterpolator = new AccelerateDecelerateInterpolator();
    private Interpolator[] interpolators = {linearInterpolator, decelerateInterpolator, accelerateInterpolator};

    private Random random = new Random();
    /**
     * Views waiting for reuse. CleanupListener adds to it, and it is emptied when the layout
     * leaves the window.
     */
    private Queue<View> recycledViews = new LinkedList<View>();
    private Drawable bubbleDrawable;

    public PeriscopeLayout(Context context) {
        super(context);
        loadBubbleDrawable();
    }

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadBubbleDrawable();
    }

    public PeriscopeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadBubbleDrawable();
    }

    private void loadBubbleDrawable() {
        bubbleDrawable = getResources().getDrawable(R.drawable.pr);
        // Alpha 178 of 255 makes the bubble partly see-through. Every BubbleView shows this same
        // drawable instance.
        bubbleDrawable.setAlpha(178);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycledViews.clear();
    }

    /**
     * Adds a bubble.
     */
    public void addBubble(float x, float y) {
        // Passing 1 selects showDefault, which shows only the fallback image.
        spawnBubble(1, 0, x, y);
    }

    /**
     * Adds a bubble using a tint drawable.
     */
    public void addColoredBubble(int color, float x, float y) {
        // Passing 0 selects showTinted, which shows the base bubble plus the tinted image.
        spawnBubble(0, color, x, y);
    }

    private void spawnBubble(int resourceId, int color, float x, float y) {

        Drawable drawable = this.bubbleDrawable;

        int dWidth = drawable.getIntrinsicWidth();
        int dHeight = drawable.getIntrinsicHeight();

        float initX = x;
        // The path starts one drawable height above y, so setY places the bubble's bottom edge at
        // y.
        float initY = y - dHeight;
        // A recycled view keeps its earlier LayoutParams and their alignment rules; only the left
        // margin is reset below.
        BubbleView bubbleView = (BubbleView) recycledViews.poll();
        LayoutParams params;
        if (bubbleView == null) {
            params = new LayoutParams(dWidth, dHeight);
            params.addRule(ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            bubbleView = new BubbleView(getContext());
        } else {
            params = (LayoutParams) bubbleView.getLayoutParams();
        }
        params.setMargins((int) x, 0, 0, 0);

        if (resourceId == 0) {
            bubbleView.showTinted(color);
        } else {
            bubbleView.showDefault();
        }
        // CleanupListener has already removed a recycled view from this layout, so adding it again
        // does not hit an existing parent.
        addView(bubbleView, params);

        Animator set = buildAnimator(bubbleView, initX, initY);
        // CleanupListener records the view's translation, alpha and scale now, before the
        // animation starts, and restores them when it ends.
        set.addListener(new CleanupListener(bubbleView));
        set.start();
    }

    private Animator buildAnimator(View target, float startX, float startY) {
        AnimatorSet enter = buildEnterAnimator(target);
        ValueAnimator bezierValueAnimator = buildPathAnimator(target, startX, startY);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(enter);
        animatorSet.playSequentially(enter, bezierValueAnimator);
        // One of the three interpolators is picked at random for each bubble and set on the whole
        // set, so bubbles differ in speed profile.
        animatorSet.setInterpolator(interpolators[random.nextInt(interpolators.length)]);
        animatorSet.setTarget(target);
        return animatorSet;
    }

    private AnimatorSet buildEnterAnimator(View target) {
        // Alpha and both scales rise from 0.2 to 1 together, over 500 ms.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(target, View.ALPHA, 0.2f, 1f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, View.SCALE_X, 0.2f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, View.SCALE_Y, 0.2f, 1f);

        AnimatorSet enter = new AnimatorSet();
        enter.setDuration(500);
        enter.setInterpolator(linearInterpolator);
        enter.playTogether(alpha, scaleX, scaleY);
        enter.setTarget(target);
        return enter;
    }

    private ValueAnimator buildPathAnimator(View target, float startX, float startY) {
        PointF[] p = generateControlPoints();
        BezierPointEvaluator evaluator = new BezierPointEvaluator(p[0], p[1]);
        //end point: random x in the right half, y at the vertical center.
        ValueAnimator pathAnimator = ValueAnimator.ofObject(evaluator,
                new PointF(startX, startY),
                new PointF(randomBetween(width / 2, width), height / 2));
        // Each frame of the path animator moves the view to the evaluated point and fades it.
        pathAnimator.addUpdateListener(new PathUpdateListener(target));
        pathAnimator.setTarget(target);
        pathAnimator.setDuration(2 * 1000);
        return pathAnimator;
    }

    private PointF[] generateControlPoints() {
        PointF[] p = new PointF[2];
        // Both control points fall in the lower-right region. With width 1000 and height 1600,
        // p[0].x comes from 633 to 899 ((900-500)/3 + 500 = 633) and p[0].y from 800 to 1439.
        int zone_1_init = width / 2, zone_1_limit = width - width / 10;
        int zone_2_init = height / 2, zone_2_limit = height - height / 10;

        //set the x range of first control point
        p[0] = new PointF();
        p[0].x = randomBetween((zone_1_limit - zone_1_init) / 3 + zone_1_init, zone_1_limit);
        p[0].y = randomBetween(zone_2_init, zone_2_limit);

        //limit the y range of second control point
        zone_2_limit = (int) (p[0].y - height / 20);

        //x range of second control point
        p[1] = new PointF();
        // p[1] stays within width/20 of p[0].x, from -50 to 49 px for width 1000. Its y upper
        // bound is p[0].y minus height/20, so it lies higher than p[0].
        p[1].x = randomBetween(-width / 20, width / 20) + p[0].x;
        p[1].y = randomBetween(zone_2_init, zone_2_limit);
        return p;
    }

    private int randomBetween(int start, int end) {
        // When end is not above start, the result is start. That covers zero sizes before measure
        // and a collapsed range for the second control point's y.
        int r = end - start;
        if (r > 0) {
            return start + random.nextInt(r);
        } else {
            return start;
        }
    }

    /**
     * Stacks three centred ImageViews: the shared bubble drawable, a fallback image, and a tint
     * image whose colour is set per bubble.
     */
    class BubbleView extends FrameLayout {
        ImageView bubbleView;
        ImageView fallbackView;
        ImageView tintedView;

        Drawable tintedDrawable;

        public BubbleView(Context context) {
            super(context);
            bubbleView = new ImageView(context);
            bubbleView.setImageDrawable(bubbleDrawable);
            fallbackView = new ImageView(context);
            fallbackView.setImageResource(R.drawable.pn);
            tintedView = new ImageView(context);
            tintedView.setImageResource(R.drawable.pq);

            // mutate gives this view its own drawable state, so the colour filter does not spread
            // to other users of the same resource.
            tintedDrawable = tintedView.getDrawable().mutate();

            addView(bubbleView, createCenteredParams());
            addView(tintedView, createCenteredParams());
            addView(fallbackView, createCenteredParams());
        }

        public void showTinted(int color) {
            // SRC_IN keeps the image's alpha shape and fills it with the given colour.
            tintedDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            bubbleView.setVisibility(View.VISIBLE);
            tintedView.setVisibility(View.VISIBLE);
            fallbackView.setVisibility(View.GONE);
        }

        public void showDefault() {
            bubbleView.setVisibility(View.GONE);
            tintedView.setVisibility(View.GONE);
            fallbackView.setVisibility(View.VISIBLE);
        }

        private LayoutParams createCenteredParams() {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            return params;
        }
    }

    class CleanupListener extends AnimatorListenerAdapter {

        private View target;
        private float startTranslationX, startTranslationY, startAlpha, startScaleX, startScaleY;

        public CleanupListener(View target) {
            this.target = target;
            startTranslationX = target.getTranslationX();
            startTranslationY = target.getTranslationY();
            startAlpha = target.getAlpha();
            startScaleX = target.getScaleX();
            startScaleY = target.getScaleY();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            removeView(target);
            animation.removeListener(this);
            target.setTranslationX(startTranslationX);
            target.setTranslationY(startTranslationY);
            target.setAlpha(startAlpha);
            target.setScaleX(startScaleX);
            target.setScaleY(startScaleY);
            // Only after the reset is the view handed back for spawnBubble to poll.
            recycledViews.add(target);
        }
    }

    class PathUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private View target;

        public PathUpdateListener(View target) {
            this.target = target;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            PointF pointF = (PointF) animation.getAnimatedValue();
            target.setX(pointF.x);
            target.setY(pointF.y);
            // Alpha falls from 1 to 0 as the path runs; at half the path it is 0.5.
            target.setAlpha(1 - animation.getAnimatedFraction());
        }
    }
}
