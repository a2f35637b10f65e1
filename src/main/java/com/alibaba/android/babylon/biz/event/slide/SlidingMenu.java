package com.alibaba.android.babylon.biz.event.slide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu that lies behind the screen's content and is shown by sliding the content aside. The
 * content slides right to show a LEFT menu and left to show a RIGHT menu, leaving behindOffset
 * pixels of it visible. While the menu shows, a tap on the visible strip of content closes it.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    /** Dragging starts only from the edge of the content. */
    public static final int TOUCHMODE_MARGIN = 0;
    /** Dragging starts anywhere on the content. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** The content cannot be dragged; the menu opens and closes only from code. */
    public static final int TOUCHMODE_NONE = 2;

    private static final int ANIMATION_DURATION = 250;
    private static final int MARGIN_DP = 48;

    private final FrameLayout behindContainer;
    private final FrameLayout aboveContainer;

    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindOffset;
    private int shadowWidth;
    private float fadeDegree;
    private boolean fadeEnabled;
    private float behindScrollScale = 0.33f;
    private boolean slidingEnabled = true;

    /** 0 when the content covers the menu, 1 when the menu is fully shown. */
    private float openPercent;
    private ValueAnimator animator;

    private final List<View> ignoredViews = new ArrayList<View>();
    private final Paint fadePaint = new Paint();
    private final Paint shadowPaint = new Paint();
    private final int touchSlop;
    private final int marginWidth;

    private float downX;
    private float downY;
    private float downPercent;
    private boolean dragging;
    private boolean tracking;
    private VelocityTracker velocityTracker;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        behindContainer = new FrameLayout(context);
        aboveContainer = new FrameLayout(context);
        addView(behindContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(aboveContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        behindContainer.setVisibility(INVISIBLE);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        marginWidth = (int) (MARGIN_DP * context.getResources().getDisplayMetrics().density);
        fadePaint.setColor(Color.BLACK);
    }

    public void setContent(View view) {
        setContent(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setContent(View view, ViewGroup.LayoutParams params) {
        aboveContainer.removeAllViews();
        aboveContainer.addView(view, params);
    }

    public View getContent() {
        return aboveContainer.getChildCount() > 0 ? aboveContainer.getChildAt(0) : null;
    }

    public void setMenu(View view) {
        setMenu(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view, ViewGroup.LayoutParams params) {
        behindContainer.removeAllViews();
        behindContainer.addView(view, params);
        applyOpenPercent();
    }

    public View getMenu() {
        return behindContainer.getChildCount() > 0 ? behindContainer.getChildAt(0) : null;
    }

    public void setMode(int mode) {
        if (mode != LEFT && mode != RIGHT && mode != LEFT_RIGHT) {
            throw new IllegalStateException("SlidingMenu mode must be LEFT, RIGHT, or LEFT_RIGHT");
        }
        this.mode = mode;
        requestLayout();
    }

    public int getMode() {
        return mode;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setBehindOffset(int behindOffset) {
        this.behindOffset = behindOffset;
        requestLayout();
    }

    public void setShadowWidth(int shadowWidth) {
        this.shadowWidth = shadowWidth;
        invalidate();
    }

    public void setFadeDegree(float fadeDegree) {
        if (fadeDegree < 0 || fadeDegree > 1) {
            throw new IllegalStateException("The fade degree must be between 0.0f and 1.0f");
        }
        this.fadeDegree = fadeDegree;
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
    }

    public void setBehindScrollScale(float behindScrollScale) {
        if (behindScrollScale < 0 || behindScrollScale > 1) {
            throw new IllegalStateException("ScrollScale must be between 0 and 1");
        }
        this.behindScrollScale = behindScrollScale;
    }

    /**
     * While sliding is disabled the menu cannot be dragged or opened, and an open menu closes.
     */
    public void setSlidingEnabled(boolean enabled) {
        this.slidingEnabled = enabled;
        if (!enabled && isMenuShowing()) {
            showContent(false);
        }
    }

    public boolean isSlidingEnabled() {
        return slidingEnabled;
    }

    /**
     * Touches starting on these views (a horizontal pager, for example) never drag the menu.
     */
    public void addIgnoredView(View view) {
        if (view != null && !ignoredViews.contains(view)) {
            ignoredViews.add(view);
        }
    }

    public void removeIgnoredView(View view) {
        ignoredViews.remove(view);
    }

    public void clearIgnoredViews() {
        ignoredViews.clear();
    }

    public boolean isMenuShowing() {
        return openPercent >= 1f || (animator != null && animator.isRunning() && targetOpen);
    }

    private boolean targetOpen;

    /**
     * Slides the menu in (true) or out (false).
     */
    public void setMenuShown(boolean shown) {
        if (shown) {
            showMenu(true);
        } else {
            showContent(true);
        }
    }

    public void showMenu() {
        showMenu(true);
    }

    public void showMenu(boolean animate) {
        if (!slidingEnabled) {
            return;
        }
        animateTo(1f, animate);
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        animateTo(0f, animate);
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent(true);
        } else {
            showMenu(true);
        }
    }

    private int getMenuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    /** +1 when the content moves right to show the menu, -1 when it moves left. */
    private int getDirection() {
        return mode == RIGHT ? -1 : 1;
    }

    private void animateTo(float target, boolean animate) {
        targetOpen = target > 0f;
        if (animator != null) {
            // A cancelled animator still ends: without its end listener it leaves the menu where it is.
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        if (!animate || getWidth() == 0) {
            setOpenPercent(target);
            return;
        }
        animator = ValueAnimator.ofFloat(openPercent, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOpenPercent((Float) animation.getAnimatedValue());
            }
        });
        final float end = target;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setOpenPercent(end);
            }
        });
        animator.start();
    }

    private void setOpenPercent(float percent) {
        openPercent = Math.max(0f, Math.min(1f, percent));
        applyOpenPercent();
    }

    private void applyOpenPercent() {
        int menuWidth = getMenuWidth();
        int direction = getDirection();
        aboveContainer.setTranslationX(direction * openPercent * menuWidth);
        behindContainer.setVisibility(openPercent > 0f ? VISIBLE : INVISIBLE);
        behindContainer.setTranslationX(-direction * (1f - openPercent) * menuWidth * behindScrollScale);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int menuWidth = getMenuWidth();
        View menu = behindContainer;
        // The menu takes the width not left to the content, on its own side.
        if (mode == RIGHT) {
            menu.layout(right - left - menuWidth, 0, right - left, bottom - top);
        } else {
            menu.layout(0, 0, menuWidth, bottom - top);
        }
        applyOpenPercent();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (openPercent <= 0f) {
            return;
        }
        int height = getHeight();
        float contentEdge = getDirection() > 0
                ? aboveContainer.getTranslationX()
                : getWidth() + aboveContainer.getTranslationX();
        // Darken the part of the menu still under way, less as it opens.
        if (fadeEnabled && fadeDegree > 0f) {
            fadePaint.setAlpha((int) (fadeDegree * 255 * (1f - openPercent)));
            if (getDirection() > 0) {
                canvas.drawRect(0, 0, contentEdge, height, fadePaint);
            } else {
                canvas.drawRect(contentEdge, 0, getWidth(), height, fadePaint);
            }
        }
        // A shadow along the content's edge, falling onto the menu.
        if (shadowWidth > 0) {
            float start = contentEdge;
            float end = getDirection() > 0 ? contentEdge - shadowWidth : contentEdge + shadowWidth;
            shadowPaint.setShader(new LinearGradient(start, 0, end, 0, 0x66000000, 0x00000000,
                    Shader.TileMode.CLAMP));
            canvas.drawRect(Math.min(start, end), 0, Math.max(start, end), height, shadowPaint);
        }
    }

    private boolean isInIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        int[] location = new int[2];
        int[] self = new int[2];
        getLocationOnScreen(self);
        for (View view : ignoredViews) {
            if (!view.isShown()) {
                continue;
            }
            view.getLocationOnScreen(location);
            rect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
            if (rect.contains((int) ev.getX() + self[0], (int) ev.getY() + self[1])) {
                return true;
            }
        }
        return false;
    }

    /** Whether a touch at x lies on the part of the content still visible beside the menu. */
    private boolean isOnVisibleContent(float x) {
        if (getDirection() > 0) {
            return x >= aboveContainer.getTranslationX();
        }
        return x <= getWidth() + aboveContainer.getTranslationX();
    }

    private boolean canStartDrag(MotionEvent ev) {
        if (!slidingEnabled || isInIgnoredView(ev)) {
            return false;
        }
        if (openPercent > 0f) {
            return isOnVisibleContent(ev.getX());
        }
        switch (touchModeAbove) {
            case TOUCHMODE_FULLSCREEN:
                return true;
            case TOUCHMODE_MARGIN:
                return getDirection() > 0 ? ev.getX() <= marginWidth : ev.getX() >= getWidth() - marginWidth;
            default:
                return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                tracking = canStartDrag(ev);
                downX = ev.getX();
                downY = ev.getY();
                downPercent = openPercent;
                // Any touch on the visible content of an open menu belongs to the menu.
                return tracking && openPercent > 0f;
            case MotionEvent.ACTION_MOVE:
                if (tracking && !dragging) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        dragging = true;
                        downX = ev.getX();
                    }
                }
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!tracking) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        int menuWidth = getMenuWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    downX = ev.getX();
                }
                if (dragging && menuWidth > 0) {
                    if (animator != null) {
                        animator.cancel();
                        animator = null;
                    }
                    float delta = (ev.getX() - downX) * getDirection() / menuWidth;
                    setOpenPercent(downPercent + delta);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity() * getDirection();
                    boolean open = Math.abs(velocity) > 1000 ? velocity > 0 : openPercent > 0.5f;
                    animateTo(open ? 1f : 0f, true);
                } else if (openPercent > 0f && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A tap on the visible content closes the menu.
                    showContent(true);
                }
                dragging = false;
                tracking = false;
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            default:
                return true;
        }
    }
}
