/*
 * Hides and shows a view with scale and alpha animations, and keeps its shadow and border
 * drawables counter-rotated against the view's rotation. addShadowListener runs the hide,
 * shrinking and fading the view over 200 ms and then setting it GONE. removeShadowListener runs
 * the reverse show. Both skip the animation and jump to the end state when the view is not laid
 * out or is in edit mode. The animating2 flag, set only while a hide runs, lets either method tell
 * a hide in progress from a settled visible view.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v4.view.ViewCompat;
import android.view.View;

public class FabAnimationBehavior extends FabImplBase {

    /**
     * True from the start of a hide animation until that animation ends or is cancelled.
     */
    private boolean animating2;

    public FabAnimationBehavior(View view, ShadowViewDelegate shadowViewDelegate) {
        super(view, shadowViewDelegate);
    }

    @Override
    boolean supportsPreDraw() {
        return true;
    }

    @Override
    void updateOnPreDraw() {
        applyRotation(view.getRotation());
    }

    @Override
    void addShadowListener(final FabImpl.ShadowAnimationListener listener) {
        if (animating2 || view.getVisibility() != View.VISIBLE) {
            // A hide animation is in progress, or we're already hidden. Skip the animation
            if (listener != null) {
                listener.onHidden();
            }
            return;
        }

        if (ViewCompat.isLaidOut(view) && !view.isInEditMode()) {
            view.animate()
                    .scaleX(0f)
                    .scaleY(0f)
                    .alpha(0f)
                    .setDuration(200)
                    .setInterpolator(AnimationMath.interpolator)
                    .setListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Marks the hide as running, so a repeated hide call reports onHidden
                            // without animating and a show knows to interrupt it.
                            FabAnimationBehavior.this.animating2 = true;
                            view.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            animating2 = false;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            FabAnimationBehavior.this.animating2 = false;
                            view.setVisibility(View.GONE);
                            if (listener != null) {
                                listener.onHidden();
                            }
                        }
                    });
        } else {
            // Not laid out or in edit mode: the view is hidden at once and onHidden is reported
            // immediately.
            view.setVisibility(View.GONE);
            if (listener != null) {
                listener.onHidden();
            }
        }
    }

    @Override
    void removeShadowListener(final FabImpl.ShadowAnimationListener listener) {
        // Does nothing when the view is already VISIBLE and no hide animation is running.
        if (animating2 || view.getVisibility() != View.VISIBLE) {
            // cancel stops a running hide, whose cancel callback clears animating2. The view is
            // then reset to zero scale and alpha, so the show always grows from nothing.
            if (ViewCompat.isLaidOut(view) && !view.isInEditMode()) {
                view.animate().cancel();
                view.setAlpha(0f);
                view.setScaleY(0f);
                view.setScaleX(0f);

                view.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .alpha(1f)
                        .setDuration(200)
                        .setInterpolator(AnimationMath.interpolator)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                view.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                if (listener != null) {
                                    listener.onShown();
                                }
                            }
                        });
            } else {
                // Without layout, the view jumps straight to full size and opacity.
                view.setVisibility(View.VISIBLE);
                view.setAlpha(1f);
                view.setScaleY(1f);
                view.setScaleX(1f);
                if (listener != null) {
                    listener.onShown();
                }
            }
        }
    }

    /**
     * Rotates both drawables by the negative of the view's rotation, so they offset the view's
     * turn. For example, a view at 30 degrees gives them -30. Either drawable may be null and is
     * then skipped.
     */
    private void applyRotation(float degrees) {
        if (shadowDrawable != null) {
            shadowDrawable.setRotation(-degrees);
        }
        if (borderDrawable != null) {
            borderDrawable.setRotation(-degrees);
        }
    }

}
