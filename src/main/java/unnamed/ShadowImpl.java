/*
 * Abstract base for a view's shadow and background handling, holding the view and its
 * ShadowViewDelegate. Subclasses implement the tint, elevation, state and listener methods. The
 * base class supplies an optional pre-draw hook: onAttachedToWindow registers a listener that
 * calls updateOnPreDraw before each draw, but only if supportsPreDraw returns true, and
 * onDetachedFromWindow removes it. It also provides helpers that build a four-colour border
 * ShadowDrawable and a white oval GradientDrawable.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewTreeObserver;

abstract public class ShadowImpl {

    static final int[] PRESSED_ENABLED_STATE = {android.R.attr.state_pressed, android.R.attr.state_enabled};
    static final int[] FOCUSED_ENABLED_STATE = {android.R.attr.state_focused, android.R.attr.state_enabled};
    /**
     * Has no entries; in a state list, an empty state set matches every state.
     */
    static final int[] EMPTY_STATE = new int[0];

    final ShadowViewDelegate shadowDelegate;
    final View view;

    /**
     * Created lazily, and non-null only from a supported attach until the next detach.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    abstract public void setBackgroundColor(int color);

    abstract public void setBackgroundTintList(ColorStateList tint);

    abstract public void setBackgroundTintMode(PorterDuff.Mode tintMode);

    abstract public void setBackgroundTintWithBorder(ColorStateList tint, PorterDuff.Mode tintMode,
                                                     int borderWidth, int borderColor);

    abstract public void setElevation(float elevation);

    abstract public void setPressedTranslationZ(float translationZ);

    abstract public void jumpDrawableToCurrentState();

    abstract public void setStateFromArray(int[] state);

    abstract public void addShadowListener(ShadowAnimationListener listener);

    abstract public void removeShadowListener(ShadowAnimationListener listener);

    ShadowImpl(View view, ShadowViewDelegate shadowViewDelegate) {
        this.view = view;
        shadowDelegate = shadowViewDelegate;
    }

    public void onAttachedToWindow() {
        // With the default supportsPreDraw returning false, attaching registers nothing.
        if (supportsPreDraw()) {
            ensurePreDrawListener();
            view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    public void onDetachedFromWindow() {
        if (preDrawListener != null) {
            view.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            // Clearing the field makes the next attach build a fresh listener.
            preDrawListener = null;
        }
    }

    /**
     * A subclass that returns true here turns on the pre-draw hook, which calls its
     * updateOnPreDraw.
     */
    boolean supportsPreDraw() {
        return false;
    }

    void updateOnPreDraw() {
    }

    ShadowDrawable createBorderDrawable(int borderWidth, ColorStateList backgroundTint) {
        final Resources resources = view.getResources();
        final ShadowDrawable borderDrawable = newBorderDrawable();
        // The four colours are read from resources in this order: top outer, top inner, end inner,
        // end outer.
        borderDrawable.setBorderColors(
                resources.getColor(ResourceIds.color.design_fab_stroke_top_outer_color),
                resources.getColor(ResourceIds.color.design_fab_stroke_top_inner_color),
                resources.getColor(ResourceIds.color.design_fab_stroke_end_inner_color),
                resources.getColor(ResourceIds.color.design_fab_stroke_end_outer_color));
        borderDrawable.setBorderWidth(borderWidth);
        borderDrawable.setBorderTint(backgroundTint);
        return borderDrawable;
    }

    /**
     * Factory method, so a subclass can supply a different ShadowDrawable to createBorderDrawable.
     */
    ShadowDrawable newBorderDrawable() {
        return new ShadowDrawable();
    }

    GradientDrawable createShapeDrawable() {
        GradientDrawable d = new GradientDrawable();
        // A solid white oval, which gives tinting a neutral base colour.
        d.setShape(GradientDrawable.OVAL);
        d.setColor(Color.WHITE);
        return d;
    }

    private void ensurePreDrawListener() {
        if (preDrawListener == null) {
            preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ShadowImpl.this.updateOnPreDraw();
                    // Returning true lets the draw pass continue; returning false would cancel the
                    // current frame.
                    return true;
                }
            };
        }
    }

    public static interface ShadowAnimationListener {
        void onShown();

        void onHidden();
    }
}
