/*
 * Runs the background, shadow and hide/show animations of a button view on top of ShadowImpl.
 * setBackgroundTintWithBorder builds a layered drawable (optional border, tinted shape, ripple)
 * inside a ShadowDrawable2. The tint, elevation and translation setters later change that same
 * drawable, so it has to run first. State changes go through a StateAnimationDriver that animates
 * the shadow size between the resting elevation and elevation plus translationZ. addShadowListener
 * fades the view out to GONE and removeShadowListener brings it back to VISIBLE, and both report
 * the outcome to the listener.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

public class FloatingActionButtonImpl extends ShadowImpl {
    /**
     * Created in setBackgroundTintWithBorder and read by the elevation setters and the inner
     * ElevationAnimation classes; it stays null until that first call.
     */
    ShadowDrawable2 shadowDrawable;

    Drawable shapeDrawable;
    Drawable rippleDrawable;

    ShadowDrawable borderDrawable;

    /**
     * Resting shadow size; the inner animations and the shadow's maximum size use elevation +
     * translationZ for the raised state.
     */
    private float elevation;
    private float translationZ;

    /**
     * True only while the hide animation runs, from onAnimationStart to onAnimationEnd; it blocks
     * a second hide and makes a show restart from scratch.
     */
    private boolean animating;

    private int animDuration;

    private StateAnimationDriver stateListAnimator;

    public FloatingActionButtonImpl(View view, ShadowViewDelegate shadowViewDelegate) {
        super(view, shadowViewDelegate);

        // The state animations use the platform short animation time, while hide and show use a
        // fixed 200 ms.
        animDuration = view.getResources().getInteger(android.R.integer.config_shortAnimTime);

        stateListAnimator = new StateAnimationDriver();
        stateListAnimator.setView(view);
        // Pressed and focused states animate the shadow up to elevation + translationZ, and the
        // empty state animates it back down to elevation.
        stateListAnimator.addState(PRESSED_ENABLED_STATE, initAnimation(new ShownElevationAnimation()));
        stateListAnimator.addState(FOCUSED_ENABLED_STATE, initAnimation(new ShownElevationAnimation()));
        stateListAnimator.addState(EMPTY_STATE, initAnimation(new HiddenElevationAnimation()));
    }

    @Override
    void setBackgroundTintWithBorder(ColorStateList tint, PorterDuff.Mode tintMode, int rippleColor,
                                     int borderWidth) {
        // Shape and ripple both come from createShapeDrawable. The ripple is tinted with MULTIPLY
        // by a list that is transparent except when focused or pressed, so it only shows in those
        // states.
        shapeDrawable = DrawableCompat.wrap(createShapeDrawable());
        DrawableCompat.setTintList(shapeDrawable, tint);
        if (tintMode != null) {
            DrawableCompat.setTintMode(shapeDrawable, tintMode);
        }

        rippleDrawable = DrawableCompat.wrap(createShapeDrawable());
        DrawableCompat.setTintList(rippleDrawable, createColorStateList(rippleColor));
        DrawableCompat.setTintMode(rippleDrawable, PorterDuff.Mode.MULTIPLY);

        Drawable[] layers;
        // Layers are painted in array order: border at the bottom, then shape, then ripple. With
        // borderWidth 0 or less, borderDrawable is set to null so setBackgroundTint skips it.
        if (borderWidth > 0) {
            borderDrawable = createBorderDrawable(borderWidth, tint);
            layers = new Drawable[]{borderDrawable, shapeDrawable, rippleDrawable};
        } else {
            borderDrawable = null;
            layers = new Drawable[]{shapeDrawable, rippleDrawable};
        }
        // The shadow starts at the current elevation, and elevation + translationZ is its maximum;
        // for example, elevation 6 and translationZ 6 give size 6 and maximum 12.
        shadowDrawable = new ShadowDrawable2(view.getResources(),
                new LayerDrawable(layers), shadowDelegate.getRadius(), elevation, elevation + translationZ);
        shadowDrawable.setAddPaddingForCorners(false);
        shadowDelegate.setBackgroundDrawable(shadowDrawable);

        // Copies the new shadow's padding onto the view so its content sits inside the shadow.
        ensurePreDrawListener();
    }

    @Override
    void setBackgroundTint(ColorStateList tint) {
        DrawableCompat.setTintList(shapeDrawable, tint);

        if (borderDrawable != null) {
            borderDrawable.setTint(tint);
        }
    }

    @Override
    void setBackgroundTintMode(PorterDuff.Mode tintMode) {
        DrawableCompat.setTintMode(shapeDrawable, tintMode);
    }

    @Override
    void setBackgroundColor(int rippleColor) {
        DrawableCompat.setTintList(rippleDrawable, createColorStateList(rippleColor));
    }

    @Override
    void setElevation(float elevation) {
        // Skips the update when the value is unchanged or when no shadow exists yet; in that case
        // the field is not stored either.
        if (this.elevation != elevation && shadowDrawable != null) {
            shadowDrawable.setShadowSizes(elevation, elevation + this.translationZ);
            this.elevation = elevation;
            ensurePreDrawListener();
        }
    }

    @Override
    void setPressedTranslationZ(float translationZ) {
        // Only the maximum shadow size changes here; the current size moves to the new target on
        // the next state animation.
        if (this.translationZ != translationZ && shadowDrawable != null) {
            this.translationZ = translationZ;
            shadowDrawable.setMaxShadowSize(elevation + translationZ);
            ensurePreDrawListener();
        }
    }

    @Override
    void setStateFromArray(int[] mirroredState) {
        stateListAnimator.updateState(mirroredState);
    }

    @Override
    void jumpDrawableToCurrentState() {
        stateListAnimator.cancelAnimation();
    }

    @Override
    void addShadowListener(final ShadowAnimationListener listener) {
        // Hiding is refused while a hide is already running or when the view is not visible; the
        // listener is told right away that the view is hidden.
        if (animating || view.getVisibility() != View.VISIBLE) {
            // Can't hide the view if we're already animating, or we're not visible.
            if (listener != null) {
                listener.onHidden();
            }
            return;
        }

        // animating is set in onAnimationStart and cleared in onAnimationEnd. The view is set to
        // GONE only when the animation ends, so it stays visible while fading out.
        Animation anim = AnimationUtils.loadAnimation(view.getContext(),
                ResourceIds.anim.design_fab_out);
        anim.setInterpolator(AnimationMath.FAST_OUT_SLOW_IN_INTERPOLATOR);
        anim.setDuration(200);
        anim.setAnimationListener(new AnimationMath.AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                view.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onHidden();
                }
            }
        });
        view.startAnimation(anim);
    }

    @Override
    void removeShadowListener(final ShadowAnimationListener listener) {
        // When the view is hidden or mid-hide, the running animation is cleared and the view is
        // made visible before the show animation plays. An already visible, idle view just reports
        // onShown immediately.
        if (view.getVisibility() != View.VISIBLE || animating) {
            view.clearAnimation();
            view.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(view.getContext(),
                    ResourceIds.anim.design_fab_in);
            anim.setDuration(200);
            anim.setInterpolator(AnimationMath.FAST_OUT_SLOW_IN_INTERPOLATOR);
            anim.setAnimationListener(new AnimationMath.AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (listener != null) {
                        listener.onShown();
                    }
                }
            });
            view.startAnimation(anim);
        } else {
            if (listener != null) {
                listener.onShown();
            }
        }
    }

    /**
     * Reads the shadow drawable's current padding and applies it to the view through the delegate.
     * It needs a non-null shadowDrawable, and both setters call it only after that check.
     */
    private void ensurePreDrawListener() {
        Rect rect = new Rect();
        shadowDrawable.getPadding(rect);
        shadowDelegate.setPadding(rect.left, rect.top, rect.right, rect.bottom);
    }

    private Animation initAnimation(Animation animation) {
        animation.setInterpolator(AnimationMath.FAST_OUT_SLOW_IN_INTERPOLATOR);
        animation.setDuration(animDuration);
        return animation;
    }

    /**
     * ColorStateList picks the first spec the view's state matches, so the order is focused, then
     * pressed, then the empty spec, which matches anything. A pressed, enabled view gets
     * selectedColor, and a plain enabled one gets transparent.
     */
    private static ColorStateList createColorStateList(int selectedColor) {
        final int[][] states = new int[3][];
        final int[] colors = new int[3];
        int i = 0;

        states[i] = FOCUSED_ENABLED_STATE;
        colors[i] = selectedColor;
        i++;

        states[i] = PRESSED_ENABLED_STATE;
        colors[i] = selectedColor;
        i++;

        // Default enabled state
        states[i] = new int[0];
        colors[i] = Color.TRANSPARENT;
        i++;

        return new ColorStateList(states, colors);
    }

    abstract class ElevationAnimation extends Animation {

        private float startElevation;
        private float elevationDelta;

        /**
         * Start and delta are captured at each reset from the shadow's current size, so an
         * interrupted animation continues from where the shadow is. For example, current 9 and
         * target 12 give delta 3.
         */
        @Override
        public void reset() {
            super.reset();
            startElevation = shadowDrawable.getShadowSize();
            elevationDelta = getTargetElevation() - startElevation;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear blend by the interpolated fraction; with start 9 and delta 3, a fraction of
            // 0.5 sets the shadow size to 10.5.
            shadowDrawable.setShadowSize(startElevation + (elevationDelta * interpolatedTime));
        }

        protected abstract float getTargetElevation();
    }

    /**
     * Animates the shadow to the elevation plus the pressed translation.
     */
    class ShownElevationAnimation extends ElevationAnimation {
        @Override
        protected float getTargetElevation() {
            return elevation + translationZ;
        }
    }

    /**
     * Animates the shadow back to the resting elevation.
     */
    class HiddenElevationAnimation extends ElevationAnimation {
        @Override
        protected float getTargetElevation() {
            return elevation;
        }
    }
}
