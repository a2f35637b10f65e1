/*
 * Extends the remote image view to draw its image, and optionally its background, with rounded
 * corners, an oval shape or a border. Each drawable from setImageDrawable, setImageBitmap or
 * setImageResource is wrapped in a RoundedDrawable carrying the view's current radii, border, oval
 * and overlay settings, except loader AsyncDrawables, which are kept as given. The border, color,
 * oval and scale type setters push the new value into the wrapped image and, when roundBackground
 * is on, the wrapped background, then invalidate. The requested scale type is kept here and handed
 * to the drawables, while ImageView itself gets FIT_XY for the center and fit types. Many
 * overrides catch and drop Throwable, so failures inside them never reach the caller.
 */
package com.alibaba.android.babylon.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import unnamed.BadgeViews;
import unnamed.ImageWorker;
import unnamed.Logger2;
import unnamed.ResourceIds4;
import unnamed.RoundedDrawable;

/**
 * 支持网络图片、圆角的图片控件
 */
public class RoundCornerImageView extends RemoteImageView {

    private static final String TAG = RoundCornerImageView.class.getSimpleName();

    // whether the background is round corner
    private boolean roundBackground = false;
    // whether the image is drawn as an oval
    private boolean oval = false;
    /**
     * Applied only through applyDrawableAttributes and the fromDrawable wrapper, not through the
     * bitmap constructor.
     */
    private boolean borderOverlay = false;

    // drawables and drawing related
    private Drawable imageDrawable;
    private Drawable backgroundDrawable;
    /**
     * The requested scale type; null until one is set.
     */
    private ScaleType scaleType;

    // radius of the rounded corners
    private int cornerRadiusX = 5;
    /**
     * Radii in pixels when read from attributes, 5 when the attribute is absent.
     */
    private int cornerRadiusY = 5;
    /**
     * Kept non-null: both the constructor and setBorderColors fall back to black.
     */
    private ColorStateList borderColors = ColorStateList.valueOf(Color.BLACK);
    private int borderWidth = 0;

    public RoundCornerImageView(Context context) {
        super(context);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attribute indexes in order: scale type index, radius x, radius y, border width, border
        // colors, round background, oval, border overlay.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds4.Styleable.RoundCornerImageView, defStyle, 0);

        // Index into BadgeViews.SCALE_TYPES; an unset attribute gives -1 and leaves the default.
        int index = a.getInt(0, -1);
        if (index >= 0) {
            setScaleType(BadgeViews.SCALE_TYPES[index]);
        }

        // -1 marks an unset width, clamped to 0 below.
        borderWidth = a.getDimensionPixelSize(3, -1);

        // defaults to 5 when not set
        cornerRadiusX = a.getDimensionPixelSize(1, -1);
        cornerRadiusY = a.getDimensionPixelSize(2, -1);

        if (cornerRadiusX < 0)
            cornerRadiusX = 5;
        if (cornerRadiusY < 0)
            cornerRadiusY = 5;

        if (borderWidth < 0) {
            borderWidth = 0;
        }

        borderColors = a.getColorStateList(4);
        if (borderColors == null) {
            borderColors = ColorStateList.valueOf(Color.BLACK);
        }

        roundBackground = a.getBoolean(5, false);
        oval = a.getBoolean(6, false);
        borderOverlay = a.getBoolean(7, false);

        // A drawable set while the superclass constructor ran can already be here; it is given the
        // attribute values just read.
        if (imageDrawable instanceof RoundedDrawable) {
            applyDrawableAttributes((RoundedDrawable) imageDrawable);
        }

        // A background set before roundBackground was known is rewrapped now, or updated if
        // already rounded.
        if (roundBackground) {
            if (!(backgroundDrawable instanceof RoundedDrawable)) {
                setBackgroundDrawable(backgroundDrawable);
            }
            if (backgroundDrawable instanceof RoundedDrawable) {
                applyDrawableAttributes((RoundedDrawable) backgroundDrawable);
            }
        }

        a.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        try {
            super.drawableStateChanged();
            invalidate();
        }
        catch (Throwable e) {

        }

    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Thrown before the try block, so a null type is the one failure that reaches the caller.
        if (scaleType == null) {
            throw new NullPointerException();
        }

        try {
            applyScaleType(scaleType);
        }
        catch (Throwable t) {

        }
    }

    private void applyScaleType(ScaleType scaleType) {
        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;

            // ImageView gets FIT_XY for these types so the drawable fills the view bounds, while
            // the requested type goes to the RoundedDrawables below.
            switch (scaleType) {
            case CENTER:
            case CENTER_CROP:
            case CENTER_INSIDE:
            case FIT_CENTER:
            case FIT_START:
            case FIT_END:
            case FIT_XY:
                super.setScaleType(ScaleType.FIT_XY);
                break;
            default:
                super.setScaleType(scaleType);
                break;
            }

            if (imageDrawable instanceof RoundedDrawable) {
                if (((RoundedDrawable) imageDrawable).getScaleType() != scaleType) {
                    ((RoundedDrawable) imageDrawable).setScaleType(scaleType);
                }
            }

            if (backgroundDrawable instanceof RoundedDrawable) {
                if (((RoundedDrawable) backgroundDrawable).getScaleType() != scaleType) {
                    ((RoundedDrawable) backgroundDrawable).setScaleType(scaleType);
                }
            }

            // Followed by a relayout and redraw so the new scaling shows at once.
            setWillNotCacheDrawing(true);

            requestLayout();
            invalidate();
        }
    }

    @Override
    public ScaleType getScaleType() {
        // Returns the requested type, which may differ from the one handed to ImageView, or the
        // ImageView's own type when none was requested.
        return scaleType != null ? scaleType : super.getScaleType();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        try {
            if (drawable != null) {
                // Loader placeholders are stored unwrapped.
                if (drawable instanceof ImageWorker.AsyncDrawable) {
                    imageDrawable = drawable;
                }
                else {
                    imageDrawable = RoundedDrawable.fromDrawable(drawable, cornerRadiusX, cornerRadiusY,
                            borderWidth, borderColors, oval, borderOverlay);
                    applyDrawableAttributes((RoundedDrawable) imageDrawable);
                }
            }
            else {
                imageDrawable = null;
            }
            // super receives the wrapped drawable, so getDrawable afterwards returns the
            // RoundedDrawable.
            super.setImageDrawable(imageDrawable);
        }
        catch (Throwable e) {
            return;
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        try {
            if (bm != null) {
                // The constructor takes no overlay flag; applyDrawableAttributes sets it next.
                imageDrawable = new RoundedDrawable(bm, cornerRadiusX, cornerRadiusY, borderWidth, borderColors,
                        oval);
                applyDrawableAttributes((RoundedDrawable) imageDrawable);
            }
            else {
                imageDrawable = null;
            }
            super.setImageDrawable(imageDrawable);
        }
        catch (Throwable t) {

        }
    }

    @Override
    public void setBackground(Drawable background) {
        // Sends the newer API through the same rounding path as setBackgroundDrawable.
        setBackgroundDrawable(background);
    }

    private void applyDrawableAttributes(RoundedDrawable drawable) {
        try {
            // getScaleType gives the requested type, not the FIT_XY handed to ImageView.
            drawable.setScaleType(getScaleType());
            drawable.setCornerRadius(cornerRadiusX, cornerRadiusY);
            drawable.setBorderWidth(borderWidth);
            drawable.setBorderColors(borderColors);
            drawable.setOval(oval);
            drawable.setBorderOverlay(borderOverlay);
        }
        catch (Throwable t) {

        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        try {
            // Wrapped only while roundBackground is on; otherwise the background is used as given.
            if (roundBackground && background != null) {
                backgroundDrawable = RoundedDrawable.fromDrawable(background, cornerRadiusX, cornerRadiusY,
                        borderWidth, borderColors, oval, borderOverlay);
                applyDrawableAttributes((RoundedDrawable) backgroundDrawable);
            }
            else {
                backgroundDrawable = background;
            }
            super.setBackgroundDrawable(backgroundDrawable);
        }
        catch (Throwable t) {
            Logger2.debug(TAG, "setBackgroundDrawable--->>", t);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        }
        catch (Throwable t) {
            Logger2.debug(TAG, "setBackgroundDrawable--->>", t);
        }

    }

    public int getBorder() {
        return borderWidth;
    }

    public int getBorderColor() {
        // The color of the state list's default state.
        return borderColors.getDefaultColor();
    }

    public ColorStateList getBorderColors() {
        return borderColors;
    }

    public void setBorderWidth(int dipWidth) {
        // An unchanged width returns without updating drawables or redrawing.
        if (borderWidth != dipWidth) {
            borderWidth = dipWidth;
            if (imageDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable) imageDrawable).setBorderWidth(dipWidth);
            }
            if (roundBackground && backgroundDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable) backgroundDrawable).setBorderWidth(dipWidth);
            }
            invalidate();
        }
    }

    public void setBorderColor(int color) {
        setBorderColors(ColorStateList.valueOf(color));
    }

    public void setBorderColors(ColorStateList colors) {
        // borderColors is never null, so equals can be called; the new value is stored before the
        // drawables are updated.
        if (!borderColors.equals(colors)) {
            borderColors = (colors != null) ? colors : ColorStateList.valueOf(Color.BLACK);
            if (imageDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable) imageDrawable).setBorderColors(colors);
            }
            if (roundBackground && backgroundDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable) backgroundDrawable).setBorderColors(colors);
            }
            // A redraw is needed only when a border is actually drawn.
            if (borderWidth > 0) {
                invalidate();
            }
        }
    }

    public void setOval(boolean oval) {
        this.oval = oval;
        if (imageDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable) imageDrawable).setOval(oval);
        }

        if (roundBackground && backgroundDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable) backgroundDrawable).setOval(oval);
        }

        invalidate();
    }

    @Override
    public void setImageResource(int resId) {
        try {
            super.setImageResource(resId);
            // ImageView resolves the resource, then getDrawable's result is fed back through
            // setImageDrawable to wrap it.
            setImageDrawable(getDrawable());
        }
        catch (Throwable e) {

        }

    }

    public void setRoundBackground(boolean roundBackground) {
        try {
            if (this.roundBackground != roundBackground) {
                this.roundBackground = roundBackground;
                if (roundBackground) {
                    // Turning the option on reapplies settings to a rounded background, or wraps a
                    // plain one through setBackgroundDrawable.
                    if (backgroundDrawable instanceof RoundedDrawable) {
                        applyDrawableAttributes((RoundedDrawable) backgroundDrawable);
                    }
                    else {
                        setBackgroundDrawable(backgroundDrawable);
                    }
                }
                else if (backgroundDrawable instanceof RoundedDrawable) {
                    ((RoundedDrawable) backgroundDrawable).setBorderWidth(0);
                    ((RoundedDrawable) backgroundDrawable).setOffset(0.0f, 0.0f);
                }
                // Redraws after either direction of the switch.
                invalidate();
            }
        }
        catch (Throwable e) {

        }

    }
}
