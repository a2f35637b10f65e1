/*
 * Forwards drawing, bounds, state, level, tint and hotspot calls to one inner drawable, so the
 * inner drawable can be swapped or adjusted while callers keep holding the wrapper. Tint,
 * auto-mirroring, hotspot and jumpToCurrentState go through DrawableCompat rather than straight to
 * the inner drawable. The wrapper registers itself as the inner drawable's callback, so that
 * drawable's invalidate and schedule requests are re-issued as the wrapper's own and reach
 * whatever holds the wrapper. The reference changes only in setWrappedDrawable, which detaches the
 * previous drawable's callback before attaching the new one. Nearly every forwarding method
 * dereferences the inner drawable directly, so a non-null drawable must be set before they run.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * Drawable 包装类，并增加兼容处理
 *
 */
public class DrawableWrapper extends Drawable implements Drawable.Callback {

    /**
     * The drawable every forwarding call acts on; while it is held, this wrapper is its callback.
     */
    private Drawable wrappedDrawable;

    public DrawableWrapper(Drawable drawable) {
        // Going through setWrappedDrawable registers the callback from the start, so invalidations
        // from the inner drawable work before any later swap.
        setWrappedDrawable(drawable);
    }

    @Override
    public void draw(Canvas canvas) {
        wrappedDrawable.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Drawable.setBounds on the wrapper calls this after its own bounds change, so copying
        // them here keeps the inner drawable drawn in the same rectangle as the wrapper.
        wrappedDrawable.setBounds(bounds);
    }

    @Override
    public void setChangingConfigurations(int configs) {
        wrappedDrawable.setChangingConfigurations(configs);
    }

    @Override
    public int getChangingConfigurations() {
        return wrappedDrawable.getChangingConfigurations();
    }

    @Override
    public void setDither(boolean dither) {
        wrappedDrawable.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        wrappedDrawable.setFilterBitmap(filter);
    }

    @Override
    public void setAlpha(int alpha) {
        wrappedDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        wrappedDrawable.setColorFilter(cf);
    }

    @Override
    public boolean isStateful() {
        return wrappedDrawable.isStateful();
    }

    @Override
    public boolean setState(int[] stateSet) {
        return wrappedDrawable.setState(stateSet);
    }

    @Override
    public int[] getState() {
        return wrappedDrawable.getState();
    }

    @Override
    public void jumpToCurrentState() {
        // DrawableCompat supplies this call on platform versions where the framework method may
        // not exist.
        DrawableCompat.jumpToCurrentState(wrappedDrawable);
    }

    @Override
    public Drawable getCurrent() {
        return wrappedDrawable.getCurrent();
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        return super.setVisible(visible, restart) || wrappedDrawable.setVisible(visible, restart);
    }

    @Override
    public int getOpacity() {
        return wrappedDrawable.getOpacity();
    }

    @Override
    public Region getTransparentRegion() {
        return wrappedDrawable.getTransparentRegion();
    }

    @Override
    public int getIntrinsicWidth() {
        return wrappedDrawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return wrappedDrawable.getIntrinsicHeight();
    }

    @Override
    public int getMinimumWidth() {
        return wrappedDrawable.getMinimumWidth();
    }

    @Override
    public int getMinimumHeight() {
        return wrappedDrawable.getMinimumHeight();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return wrappedDrawable.getPadding(padding);
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // Reached because the wrapper is the inner drawable's callback; invalidateSelf passes the
        // request up to the wrapper's own callback, so the host redraws the wrapper. The who
        // argument is not used.
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        // Scheduling is re-issued against the wrapper, so the host sees the runnable as belonging
        // to it rather than to the inner drawable.
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Drawable.setLevel on the wrapper calls this when the level changes; returning the inner
        // drawable's result tells the framework whether it needs to redraw.
        return wrappedDrawable.setLevel(level);
    }

    @Override
    public void setAutoMirrored(boolean mirrored) {
        DrawableCompat.setAutoMirrored(wrappedDrawable, mirrored);
    }

    @Override
    public boolean isAutoMirrored() {
        return DrawableCompat.isAutoMirrored(wrappedDrawable);
    }

    @Override
    public void setTint(int tint) {
        // The tint setters all go through DrawableCompat, so the tint, tint list and mode are
        // applied on whatever platform version is running.
        DrawableCompat.setTint(wrappedDrawable, tint);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        DrawableCompat.setTintList(wrappedDrawable, tint);
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        DrawableCompat.setTintMode(wrappedDrawable, tintMode);
    }

    @Override
    public void setHotspot(float x, float y) {
        DrawableCompat.setHotspot(wrappedDrawable, x, y);
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        DrawableCompat.setHotspotBounds(wrappedDrawable, left, top, right, bottom);
    }

    public Drawable getWrappedDrawable() {
        return this.wrappedDrawable;
    }

    public void setWrappedDrawable(Drawable drawable) {
        // Clearing the old drawable's callback stops it from invalidating or scheduling through
        // this wrapper once it is replaced.
        if (wrappedDrawable != null) {
            wrappedDrawable.setCallback(null);
        }
        this.wrappedDrawable = drawable;
        // Null is accepted here and leaves no drawable holding a callback, but later forwarding
        // calls would then fail.
        if (drawable != null) {
            drawable.setCallback(this);
        }
    }

}
