/*
 * Lollipop-and-later FabAnimationBehavior that builds the background from framework drawables: a
 * tinted shape, optionally layered with a border, wrapped in a RippleDrawable and handed to the
 * shadow delegate. Elevation is set directly on the view, and pressed or focused state raises
 * translationZ through a StateListAnimator, so the state-array and jump-to-state hooks are no-ops
 * and pre-draw support is off.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * Shadow implementation which styles its border and background
 * when used on devices >= L.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LollipopShadowImpl extends FabAnimationBehavior {

    private Interpolator interpolator;

    public LollipopShadowImpl (View view, ShadowDelegate shadowViewDelegate) {
        super(view, shadowViewDelegate);
        // In layout-editor mode the interpolator isn't loaded and stays null; animators then get a
        // null interpolator, which Android treats as linear.
        if (!view.isInEditMode()) {
            interpolator = AnimationUtils.loadInterpolator(this.view.getContext(),
                    android.R.interpolator.fast_out_slow_in);
        }
    }

    @Override
    void setStateFromArray(int[] state) {
        // no-op
    }

    @Override
    void setBackgroundTintWithBorder(ColorStateList backgroundTint, PorterDuff.Mode backgroundTintMode,
            int rippleColor, int borderWidth) {
        // Tint the background shape with the tint
        shapeDrawable = DrawableCompat.wrap(createShapeDrawable());
        // The wrapped shape gets the tint list; a null tint mode leaves the drawable's default
        // mode.
        DrawableCompat.setTintList(shapeDrawable, backgroundTint);
        if (backgroundTintMode != null) {
            DrawableCompat.setTintMode(shapeDrawable, backgroundTintMode);
        }

        // Layer a border drawable over the background if we have a border width
        Drawable rippleContent;
        // A positive border width builds a border from the same tint and stacks it with the shape
        // in one LayerDrawable; zero or less clears borderDrawable so no earlier border remains.
        if (borderWidth > 0) {
            borderDrawable = createBorderDrawable(borderWidth, backgroundTint);
            rippleContent = new LayerDrawable(new Drawable[]{borderDrawable, shapeDrawable});
        } else {
            borderDrawable = null;
            rippleContent = shapeDrawable;
        }

        // Wrap the content in a RippleDrawable for touch feedback
        rippleDrawable = new RippleDrawable(ColorStateList.valueOf(rippleColor),
                rippleContent,
                null);

        // The ripple, with a null mask, becomes the whole background and the padding is reset to
        // zero.
        shadowDelegate.setBackgroundDrawable(rippleDrawable);
        shadowDelegate.setPadding(0, 0, 0, 0);
    }

    @Override
    void setBackgroundColor(int rippleColor) {
        // rippleDrawable is a RippleDrawable only after setBackgroundTintWithBorder has run;
        // otherwise the base class handles the color. The argument sets the ripple color, not the
        // shape tint.
        if (rippleDrawable instanceof RippleDrawable) {
            ((RippleDrawable) rippleDrawable).setColor(ColorStateList.valueOf(rippleColor));
        } else {
            super.setBackgroundColor(rippleColor);
        }
    }

    @Override
    void jumpDrawableToCurrentState() {
        // no-op
    }

    @Override
    boolean supportsPreDraw() {
        return false;
    }

    @Override
    public void setElevation(float elevation) {
        // Resting elevation goes straight to the view; the pressed lift is a separate translationZ
        // set below.
        ViewCompat.setElevation(view, elevation);
    }

    @Override
    void setPressedTranslationZ(float elevation) {
        // Each call installs a new animator, replacing the earlier one. States are matched in the
        // order added, so EMPTY_STATE, added last, catches every state that is neither pressed nor
        // focused while enabled; e.g. with 6f, pressing animates translationZ to 6 and release
        // back to 0.
        StateListAnimator stateListAnimator = new StateListAnimator();

        // Animate elevation and translationZ to our values when pressed
        stateListAnimator.addState(PRESSED_ENABLED_STATE, withInterpolator(
                ObjectAnimator.ofFloat(view, "translationZ", elevation)));

        // Same deal when focused...
        stateListAnimator.addState(FOCUSED_ENABLED_STATE, withInterpolator(
                ObjectAnimator.ofFloat(view, "translationZ", elevation)));

        // Otherwise, reset the translationZ to be 0dp
        stateListAnimator.addState(EMPTY_STATE, withInterpolator(ObjectAnimator.ofFloat(
                view, "translationZ", 0f)));

        view.setStateListAnimator(stateListAnimator);
    }

    private Animator withInterpolator(final Animator animator) {
        animator.setInterpolator(interpolator);
        return animator;
    }

    @Override
    ShadowDrawable newBorderDrawable() {
        return new ShadowDrawableImpl();
    }

}
