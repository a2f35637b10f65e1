/*
 * Shows first-use guides one at a time in a fixed order: tap, swipe right, swipe down, then
 * thumbs-up. Which guides are already done is read from preferences when the view is created, and
 * written back as each guide is dismissed, so a finished guide is not shown again. showNextGuide
 * inflates the guide layout on first use, shows the first pending guide and starts its endlessly
 * repeating animator. The matching dismiss method stops that animator, hides the guide and records
 * it, and only after that does the next showNextGuide call move on to the following guide.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.story.player.ui.StoryVideoActivity;

/**
 * 引导栏
 */
public class GuideController extends FragmentDelegate {

    private View thumbsUpGuide;
    private View clickGuide;
    private View rightGuide;
    private View downGuide;
    private View guideView;
    private ViewStub guideStub;
    /**
     * The one animator of the guide on screen. showNextGuide replaces it and the dismiss methods
     * cancel it. The thumbs-up guide has no animator, so while it shows, this field still holds
     * the previous, already cancelled animator.
     */
    private Animator guideAnimator;

    /**
     * Each flag becomes true once its guide has been dismissed, in this run or an earlier one. A
     * missing preference counts as false.
     */
    private boolean thumbsUpShown;
    private boolean clickGuideShown;
    private boolean rightGuideShown;
    private boolean downGuideShown;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        guideStub = (ViewStub) view.findViewById(R.id.api);

        thumbsUpShown = PreferenceUtils.getInstance().getBoolean("display_thumpsup_guide_key", false);
        clickGuideShown = PreferenceUtils.getInstance().getBoolean("display_click_guide_key", false);
        downGuideShown = PreferenceUtils.getInstance().getBoolean("display_down_guide_key", false);
        rightGuideShown = PreferenceUtils.getInstance().getBoolean("display_right_guide_key", false);
    }

    private void inflateGuide() {
        // A ViewStub can be inflated only once, so the inflated view is kept and reused on later
        // calls.
        if (guideView == null) {
            guideView = guideStub.inflate();
        }
    }

    /**
     * Fades the view from opaque to clear while growing it to twice its size, over 1000 ms.
     */
    private Animator createScaleFadeAnimator(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 2f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 2f);
        animatorSet.playTogether(alpha, scaleX, scaleY);
        animatorSet.setDuration(1000);
        animatorSet.setTarget(view);
        // The repeat is set on each child because the set itself has no repeat count. With
        // INFINITE the set never ends on its own, so it must be cancelled.
        for (Animator animator : animatorSet.getChildAnimations()) {
            ((ValueAnimator) animator).setRepeatMode(ValueAnimator.RESTART);
            ((ValueAnimator) animator).setRepeatCount(ValueAnimator.INFINITE);
        }
        return animatorSet;
    }

    /**
     * Moves the view's X (its left edge within the parent) from 15 dp to 50 dp while fading it
     * out, once per second. At density 2.0 that is 30 px to 100 px. getActivity must be non-null
     * here to read the display metrics.
     */
    private Animator createSlideXAnimator(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        float startX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, metrics);
        float endX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, metrics);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
        ObjectAnimator translateX = ObjectAnimator.ofFloat(view, View.X, startX, endX);
        animatorSet.playTogether(alpha, translateX);
        animatorSet.setDuration(1000);
        animatorSet.setTarget(view);
        for (Animator animator : animatorSet.getChildAnimations()) {
            ((ValueAnimator) animator).setRepeatMode(ValueAnimator.RESTART);
            ((ValueAnimator) animator).setRepeatCount(ValueAnimator.INFINITE);
        }
        return animatorSet;
    }

    /**
     * Works like the X slide, but on Y, the view's top edge within the parent.
     */
    private Animator createSlideYAnimator(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        float startY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, metrics);
        float endY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, metrics);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(view, View.Y, startY, endY);
        animatorSet.playTogether(alpha, translateY);
        animatorSet.setDuration(1000);
        animatorSet.setTarget(view);
        for (Animator animator : animatorSet.getChildAnimations()) {
            ((ValueAnimator) animator).setRepeatMode(ObjectAnimator.RESTART);
            ((ValueAnimator) animator).setRepeatCount(ValueAnimator.INFINITE);
        }
        return animatorSet;
    }

    public void showNextGuide() {
        // Returns at once when all four guides are done, so the stub is never inflated in that
        // case.
        boolean completed = thumbsUpShown && clickGuideShown && rightGuideShown && downGuideShown;
        if (completed) {
            // 所有引导都已显示过
            return;
        }

        inflateGuide();
        // Each call starts a new animator for the pending guide, so the one running is stopped.
        if (guideAnimator != null) {
            guideAnimator.cancel();
        }

        // Only the first pending guide in the order tap, right, down, thumbs-up is shown. The
        // later ones wait for later calls.
        if (!clickGuideShown) {
            View clickGuideBottom = guideView.findViewById(R.id.aoq);
            clickGuideBottom.setVisibility(View.VISIBLE);
            View clickGuide = clickGuideBottom.findViewById(R.id.aor);
            // The animator repeats forever; a reference is kept so the dismiss method can stop
            // it.
            Animator scaleFadeAnimator = createScaleFadeAnimator(clickGuide);
            scaleFadeAnimator.start();
            // The outer container is stored, not the animated child, so dismissing hides the whole
            // guide.
            this.clickGuide = clickGuideBottom;
            this.guideAnimator = scaleFadeAnimator;
        } else if (!rightGuideShown) {
            View rightGuideBottom = guideView.findViewById(R.id.aou);
            rightGuideBottom.setVisibility(View.VISIBLE);
            View rightGuideView = rightGuideBottom.findViewById(R.id.aov);
            Animator slideX = createSlideXAnimator(rightGuideView);
            slideX.start();
            this.rightGuide = rightGuideBottom;
            this.guideAnimator = slideX;
        } else if (!downGuideShown) {
            View downGuideBottom = guideView.findViewById(R.id.aos);
            downGuideBottom.setVisibility(View.VISIBLE);
            View downGuideView = downGuideBottom.findViewById(R.id.aot);
            Animator slideY = createSlideYAnimator(downGuideView);
            slideY.start();
            this.downGuide = downGuideBottom;
            this.guideAnimator = slideY;
        } else if (!thumbsUpShown) {
            View thumbsUpGuideBottom = guideView.findViewById(R.id.aow);
            thumbsUpGuideBottom.setVisibility(View.VISIBLE);
            this.thumbsUpGuide = thumbsUpGuideBottom;
        }
    }

    public void dismissThumbsUpGuide() {
        // Acts only after showNextGuide has actually shown this guide, and only once. Repeated
        // calls do nothing.
        if (!thumbsUpShown && thumbsUpGuide != null) {
            thumbsUpGuide.setVisibility(View.GONE);
            thumbsUpShown = true;
            PreferenceUtils.getInstance().putBoolean2("display_thumpsup_guide_key", true);
        }
    }

    public void onThumbsUpClicked() {
        dismissThumbsUpGuide();
    }

    public void dismissClickGuide(StoryVideoActivity activity) {
        // Ignored while the activity reports blurred, so the tap guide stays on screen until the
        // dismiss comes in the unblurred state.
        if (!clickGuideShown && clickGuide != null && !activity.blurred) {
            guideAnimator.cancel();
            clickGuide.setVisibility(View.GONE);
            clickGuideShown = true;
            PreferenceUtils.getInstance().putBoolean2("display_click_guide_key", true);
        }
    }

    public void dismissRightGuide(StoryVideoActivity activity) {
        // Counts only when the activity has snips and pendingIndex is above 0. With pendingIndex 0
        // the guide stays up.
        if (!rightGuideShown && rightGuide != null && activity.hasSnips && activity.pendingIndex > 0) {
            guideAnimator.cancel();
            rightGuide.setVisibility(View.GONE);
            rightGuideShown = true;
            PreferenceUtils.getInstance().putBoolean2("display_right_guide_key", true);
        }
    }

    /**
     * Unlike the click and right dismissals, this one reads nothing from the activity. Its only
     * conditions are that the guide has been shown and is not yet done.
     */
    public void dismissDownGuide(StoryVideoActivity activity) {
        // Hides the guide, marks it as done and stores the flag.
        if (!downGuideShown && downGuide != null) {
            guideAnimator.cancel();
            downGuide.setVisibility(View.GONE);
            downGuideShown = true;
            PreferenceUtils.getInstance().putBoolean2("display_down_guide_key", true);
        }
    }

}
