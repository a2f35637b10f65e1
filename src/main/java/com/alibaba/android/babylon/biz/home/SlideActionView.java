/*
 * A vertical panel of three action views that slides in and out through animator sets, built on
 * first use and then reused. showPanel and hidePanel mark the panel as animating until the set
 * ends, attach fresh listeners, start the set and tell the SlideStateListener at once. The in set
 * makes the panel visible when it starts, and the out set hides it when it ends. A click hides the
 * panel without animation and opens a route for a result through the activity from setActivity.
 * setSlideStateListener must be called before any show, hide or click, and setActivity before any
 * click.
 */
package com.alibaba.android.babylon.biz.home;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.android.babylon.R;

import java.util.List;

import unnamed.FluentList;
import unnamed.GlobalCache;
import unnamed.IconAnimatorBinder;
import unnamed.ChildAnimatorBinder;
import unnamed.LaunchForResultFlagIntentHandler;
import unnamed.ContainerAnimatorBinder;
import unnamed.ChooseMembersIntentHandler;
import unnamed.LaunchForResultIntentHandler;
import unnamed.UriRouter;
import unnamed.StatsTracker;

public class SlideActionView extends LinearLayout implements View.OnClickListener {
    private SlideStateListener slideStateListener;
    private Activity activity;
    private Animator inAnimator;
    private Animator outAnimator;
    /**
     * True from a showPanel or hidePanel call until that set's end callback runs; isAnimating
     * reports it.
     */
    private boolean animating = false;

    enum AnimatorType {in, out}

    public interface SlideStateListener {
        void onSlideShown();

        void onSlideHidden();
    }


    public SlideActionView(Context context) {
        super(context);
        init(context);
    }

    public SlideActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlideActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.hs, this, true);
        setOrientation(LinearLayout.VERTICAL);
        setClickable(true);
        findViewById(R.id.a3_).setOnClickListener(this);
        findViewById(R.id.a3h).setOnClickListener(this);
        findViewById(R.id.a3d).setOnClickListener(this);
    }

    private Animator createAnimatorSet(int rootAnimatorResId, int parentAnimatorResId, int childAnimatorResId, AnimatorType type) {
        // The in and out directions read different delay arrays from resources.
        int[] startDelays = getResources().getIntArray(type == AnimatorType.in ? R.array.d : R.array.e);

        AnimatorSet set = new AnimatorSet();
        // Three groups: the root and three containers use the root resource, three children the
        // parent resource, three icons the child resource. All play together, so any staggering
        // comes from each animator's start delay.
        List<Animator> animators = FluentList.mapArray(new Integer[]{getId(), R.id.a3c, R.id.a3k, R.id.a3g}, ContainerAnimatorBinder.of(this, rootAnimatorResId, startDelays));
        animators.addAll(FluentList.mapArray(new Integer[]{R.id.a3i, R.id.a3a, R.id.a3e}, ChildAnimatorBinder.of(this, parentAnimatorResId, startDelays)));
        animators.addAll(FluentList.mapArray(new Integer[]{R.id.a3j, R.id.a3b, R.id.a3f}, IconAnimatorBinder.of(this, childAnimatorResId, startDelays)));
        set.playTogether(animators.toArray(new Animator[animators.size()]));
        return set;
    }

    /**
     * The first argument is passed on as the animator resource to load. Containers use delays[0],
     * children delays[1] and icons delays[2], so each delay array needs at least three entries.
     */
    public Animator createContainerAnimator(int index, int[] delays, Integer viewId) {
        return loadAnimatorForView(viewId, index, delays[0]);
    }

    public Animator createChildAnimator(int index, int[] delays, Integer viewId) {
        return loadAnimatorForView(viewId, index, delays[1]);
    }

    public Animator createIconAnimator(int index, int[] delays, Integer viewId) {
        return loadAnimatorForView(viewId, index, delays[2]);
    }

    /**
     * Throws NotFoundException when the id is not in this view's hierarchy instead of returning
     * null.
     */
    private Animator loadAnimatorForView(int viewId, int animatorResId, long delay) {
        View view = findViewById(viewId);
        if (view == null) {
            throw new Resources.NotFoundException("not found the view from id:" + viewId);
        }
        Animator animator = AnimatorInflater.loadAnimator(getContext(), animatorResId);
        animator.setTarget(view);
        animator.setStartDelay(delay);
        return animator;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A click hides the panel at once, without the out animation, and reports it hidden before
        // opening the chosen route with its own request code.
        setVisibility(View.GONE);
        slideStateListener.onSlideHidden();
        switch (v.getId()) {
            case R.id.a3d:
                StatsTracker.clickButton("main_scan_click");
                UriRouter.openPathForResult(activity, R.string.uo, 10001, LaunchForResultIntentHandler.getInstance());
                break;
            case R.id.a3_:
                StatsTracker.clickButton("chatlist_start_new_chat");
                // Clears both GlobalCache collections before choosing members, as TabPageAdapter
                // does when it creates the contact tab.
                GlobalCache.connections.clear();
                GlobalCache.cache.clear();
                UriRouter.openPathForResult(activity, R.string.v1, 10003, ChooseMembersIntentHandler.getInstance());
                break;
            case R.id.a3h:
                StatsTracker.clickButton("chatlist_add_friends");
                UriRouter.openPathForResult(activity, R.string.uk, 10049, LaunchForResultFlagIntentHandler.getInstance());
                break;
            default:
                break;
        }
    }

    /**
     * Static helpers that only modify the given intent; this one sets the action and asks for
     * groups to be shown.
     */
    public static void setChooseMembersAction(Intent intent) {
        intent.setAction("com.alibaba.android.choosemembers.privatemessage");
        intent.putExtra("showGroup", true);
    }

    public static void setLaunchForResult(Intent intent) {
        intent.putExtra("launchForResult",true);
    }

    /**
     * Writes the same launchForResult extra as setLaunchForResult.
     */
    public static void setLaunchForResultFlag(Intent intent) {
        intent.putExtra("launchForResult",true);
    }

    public boolean isAnimating() {
        return animating;
    }

    public void showPanel() {
        if (inAnimator == null) {
            inAnimator = createAnimatorSet(R.animator.a, R.animator.f, R.animator.g, AnimatorType.in);
        }
        animating = true;
        // The set is reused, so the previous call's listener is removed; otherwise listeners would
        // pile up across shows.
        inAnimator.removeAllListeners();
        inAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is set when the set starts, so the panel appears as the animations
                // begin.
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        inAnimator.start();
        // The listener is told right after start, not at the end; animating stays true until
        // onAnimationEnd.
        slideStateListener.onSlideShown();
    }

    public void hidePanel() {
        if (outAnimator == null) {
            // The out set uses the out delay array and the same animator resource for both
            // children and icons.
            outAnimator = createAnimatorSet(R.animator.b, R.animator.h, R.animator.h, AnimatorType.out);
        }
        animating = true;
        outAnimator.removeAllListeners();
        outAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                // The panel stays on screen until the out animations finish.
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        outAnimator.start();
        // onSlideHidden fires when hiding starts, before the panel is gone.
        slideStateListener.onSlideHidden();
    }

    public void setSlideStateListener(SlideStateListener listener) {
        this.slideStateListener = listener;
    }
}
