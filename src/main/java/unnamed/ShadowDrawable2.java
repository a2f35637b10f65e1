/*
 * Draws a rounded-rectangle shadow around a wrapped drawable. The content is inset by the maximum
 * shadow size, and the shadow is painted in that margin as four corner pieces and up to four edge
 * strips, before the content draws on top. One path, a ring band between the corner radius and
 * radius plus edgeOffset, is reused for every corner by translating, scaling and rotating the
 * canvas. The corners take a radial gradient and the strips a linear one over the same band. Size
 * and bounds changes only set boundsChanged, and the next draw rebuilds the content rectangle, the
 * path and both shaders. getPadding reports the margin that parents must leave.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A rounded rectangular drawable which includes a shadow around.
 */
class ShadowDrawable2 extends DrawableWrapper {

    // used to calculate content padding
    static final double cos45 = Math.cos(Math.toRadians(45));

    /**
     * Fill paint for the corner rings; each path rebuild replaces its shader with a new radial
     * gradient.
     */
    final Paint cornerPaint;
    /**
     * Copy of the corner paint with anti-aliasing off, used for the straight strips with a linear
     * gradient.
     */
    final Paint edgePaint;
    private final int startColor;
    private final int midColor;
    private final int endColor;
    /**
     * Starts true so the first draw builds the content rectangle and shadowPath, which is still
     * null until then.
     */
    private boolean boundsChanged = true;
    /**
     * Content rectangle after insetting getBounds() by the shadow margins, in pixels; the shadow
     * is drawn around it.
     */
    final RectF bounds;
    /**
     * Rounded to whole pixels in the constructor.
     */
    float cornerRadius;
    Path shadowPath;

    //shadow sizes in pixels;
    float shadowSize;
    /**
     * Fixes the margins and padding; shadowSize is clamped so it never exceeds this value.
     */
    float maxShadowSize;
    /**
     * Depth of the band drawn beyond the corner radius, shadowSize times 1.5 rounded; shadowSize 4
     * gives 6.
     */
    float edgeOffset;
    float cornerMaxShadow;
    /**
     * Degrees the shadow is turned about the content centre; the wrapped content is drawn after
     * the rotation is undone.
     */
    private float rotation;

    /**
     * When true, getPadding also adds the part of the corner radius that lies outside a 45-degree
     * chord, (1 - cos45) * radius.
     */
    private boolean addPaddingForCorners = true;
    private boolean clampedShadow = false;

    public ShadowDrawable2(Resources resources, Drawable content, float radius,
                           float shadowSize, float maxShadowSize) {
        super(content);

        startColor = resources.getColor(R.color.design_fab_shadow_start_color);
        midColor = resources.getColor(R.color.design_fab_shadow_mid_color);
        endColor = resources.getColor(R.color.design_fab_shadow_end_color);

        cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        cornerPaint.setStyle(Paint.Style.FILL);
        cornerRadius = Math.round(radius);
        bounds = new RectF();
        // Copied before any shader is set, so the two paints share only their flags and fill
        // style.
        edgePaint = new Paint(cornerPaint);
        edgePaint.setAntiAlias(false);

        // The fields start at 0, so any nonzero sizes pass the unchanged check and trigger the
        // first computation.
        setShadowSizes(shadowSize, maxShadowSize);
    }

    /**
     * Rounds the value to an even integer.
     */
    private static int toEven(float value) {
        int i = Math.round(value);
        // Math.round, then an odd result drops by one: 2.6 becomes 3 and then 2, while 3.6 becomes
        // 4 and stays. Negative inputs never get here, because setShadowSizes rejects them first.
        return (i % 2 == 1) ? i - 1 : i;
    }

    public void setAddPaddingForCorners(boolean addPaddingForCorners) {
        this.addPaddingForCorners = addPaddingForCorners;
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha goes to the wrapped drawable through the base class and to both shadow paints, so
        // content and shadow fade together.
        super.setAlpha(alpha);
        cornerPaint.setAlpha(alpha);
        edgePaint.setAlpha(alpha);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Only marks the geometry stale; the real work happens in the next draw.
        boundsChanged = true;
    }

    void setShadowSizes(float shadowSize, float maxShadowSize) {
        // Negative sizes throw before any field changes.
        if (shadowSize < 0 || maxShadowSize < 0) {
            throw new IllegalArgumentException("invalid shadow size");
        }
        shadowSize = toEven(shadowSize);
        maxShadowSize = toEven(maxShadowSize);
        // Clamping happens after rounding: 7 and 4 become 6 and 4, and then 4 and 4.
        if (shadowSize > maxShadowSize) {
            shadowSize = maxShadowSize;
            if (!clampedShadow) {
                clampedShadow = true;

            }
        }
        // Unchanged sizes return without invalidating, so repeated calls trigger no redraw.
        if (this.shadowSize == shadowSize && this.maxShadowSize == maxShadowSize) {
            return;
        }
        this.shadowSize = shadowSize;
        this.maxShadowSize = maxShadowSize;
        // The +.5f before the int cast rounds the product: shadowSize 4 gives (int)(6 + 0.5) = 6.
        edgeOffset = (int) (shadowSize * 1.5f + .5f);
        cornerMaxShadow = maxShadowSize;
        boundsChanged = true;
        invalidateSelf();
    }

    @Override
    public boolean getPadding(Rect padding) {
        // Both offsets are rounded up, so the parent leaves at least the fractional margin;
        // left/right and top/bottom each use one value.
        int vOffset = (int) Math.ceil(getVerticalPadding(maxShadowSize,
                cornerRadius,
                addPaddingForCorners));
        int hOffset = (int) Math.ceil(getHorizontalPadding(maxShadowSize,
                cornerRadius,
                addPaddingForCorners));
        padding.set(hOffset, vOffset, hOffset, vOffset);
        return true;
    }

    public static float getVerticalPadding(float maxShadowSize, float cornerRadius,
                                           boolean addPaddingForCorners) {
        // The vertical margin is 1.5 times the maximum, matching updateBounds, plus the corner
        // part when asked. With max 4 and radius 8 this gives 6 + 2.34 = 8.34, which getPadding
        // ceils to 9.
        return addPaddingForCorners ? (float) (maxShadowSize * 1.5f + (1 - cos45) * cornerRadius)
                : maxShadowSize * 1.5f;
    }

    public static float getHorizontalPadding(float maxShadowSize, float cornerRadius,
                                             boolean addPaddingForCorners) {
        // The horizontal margin uses the maximum once; the same example gives 4 + 2.34, which is
        // ceiled to 7.
        return addPaddingForCorners ? (float) (maxShadowSize + (1 - cos45) * cornerRadius)
                : maxShadowSize;
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, whatever the wrapped content is.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(Canvas canvas) {
        // Geometry is rebuilt here at most once per change. The shadow is drawn before the
        // content, so the content covers the inner side of the shadow.
        if (boundsChanged) {
            updateBounds(getBounds());
            boundsChanged = false;
        }
        drawShadow(canvas);
        super.draw(canvas);
    }

    final void setRotation(float rotation) {
        // Only an actual change of angle requests a redraw.
        if (this.rotation != rotation) {
            this.rotation = rotation;
            invalidateSelf();
        }
    }

    private void drawShadow(Canvas canvas) {
        // This outer save lets restoreToCount at the end undo the rotation and every per-corner
        // transform together.
        final int rotateSaved = canvas.save();
        canvas.rotate(rotation, bounds.centerX(), bounds.centerY());

        // In each corner's local frame the content edge lies at -cornerRadius, and strips extend
        // edgeOffset further out from it.
        final float edgeShadowTop = -cornerRadius - edgeOffset;
        final float inset = cornerRadius;
        // Strips are drawn only when a straight stretch remains between two corners; width 16 with
        // radius 8 draws no horizontal strips.
        final boolean drawHorizontalEdges = bounds.width() - 2 * inset > 0;
        final boolean drawVerticalEdges = bounds.height() - 2 * inset > 0;
        // LT
        final float shadowOffsetTop = shadowSize - (shadowSize * .25f);
        final float shadowOffsetHorizontal = shadowSize - (shadowSize * .5f);
        final float shadowOffsetBottom = shadowSize - (shadowSize * 1);
        final float shadowScaleHorizontal = inset / (inset + shadowOffsetHorizontal);
        final float shadowScaleTop = inset / (inset + shadowOffsetTop);
        final float shadowScaleBottom = inset / (inset + shadowOffsetBottom);

        int saved = canvas.save();
        canvas.translate(bounds.left + inset, bounds.top + inset);
        // Scaling the shared ring below 1 shrinks it toward the corner centre, so the shadow shows
        // less on that side.
        canvas.scale(shadowScaleHorizontal, shadowScaleTop);
        canvas.drawPath(shadowPath, cornerPaint);
        if (drawHorizontalEdges) {
            // Undoing the horizontal scale lets the strip span the full straight width, while the
            // vertical scale still applies.
            canvas.scale(1 / shadowScaleHorizontal, 1f);
            canvas.drawRect(0, edgeShadowTop,
                    bounds.width() - 2 * inset, -cornerRadius,
                    edgePaint);
        }
        canvas.restoreToCount(saved);
        // BR
        saved = canvas.save();
        canvas.translate(bounds.right - inset, bounds.bottom - inset);
        canvas.scale(shadowScaleHorizontal, shadowScaleBottom);
        // Rotating the same top-left ring by 180, 270 and 90 degrees places it at each of the
        // other corners.
        canvas.rotate(180f);
        canvas.drawPath(shadowPath, cornerPaint);
        if (drawHorizontalEdges) {
            canvas.scale(1 / shadowScaleHorizontal, 1f);
            // The bottom strip's inner limit is -cornerRadius + edgeOffset, so it reaches
            // edgeOffset further inward than the other strips.
            canvas.drawRect(0, edgeShadowTop,
                    bounds.width() - 2 * inset, -cornerRadius + edgeOffset,
                    edgePaint);
        }
        canvas.restoreToCount(saved);
        // BL
        saved = canvas.save();
        canvas.translate(bounds.left + inset, bounds.bottom - inset);
        canvas.scale(shadowScaleHorizontal, shadowScaleBottom);
        canvas.rotate(270f);
        canvas.drawPath(shadowPath, cornerPaint);
        if (drawVerticalEdges) {
            canvas.scale(1 / shadowScaleBottom, 1f);
            canvas.drawRect(0, edgeShadowTop,
                    bounds.height() - 2 * inset, -cornerRadius,
                    edgePaint);
        }
        canvas.restoreToCount(saved);
        // TR
        saved = canvas.save();
        canvas.translate(bounds.right - inset, bounds.top + inset);
        canvas.scale(shadowScaleHorizontal, shadowScaleTop);
        canvas.rotate(90f);
        canvas.drawPath(shadowPath, cornerPaint);
        if (drawVerticalEdges) {
            canvas.scale(1 / shadowScaleTop, 1f);
            canvas.drawRect(0, edgeShadowTop,
                    bounds.height() - 2 * inset, -cornerRadius,
                    edgePaint);
        }
        canvas.restoreToCount(saved);
        // Returns the canvas to its state before drawShadow, so super.draw paints the content
        // unrotated.
        canvas.restoreToCount(rotateSaved);
    }

    /**
     * Builds the corner shadow path and the gradients of both paints.
     */

    private void buildShadowPath() {
        // The inner edge of the ring lies at the corner radius and the outer edge at radius plus
        // edgeOffset, both centred on the origin that drawShadow translates to each corner.
        RectF innerBounds = new RectF(-cornerRadius, -cornerRadius, cornerRadius, cornerRadius);
        RectF outerBounds = new RectF(innerBounds);
        outerBounds.inset(-edgeOffset, -edgeOffset);
        if (shadowPath == null) {
            shadowPath = new Path();
        } else {
            shadowPath.reset();
        }
        // With EVEN_ODD and the outer arc going one way and the inner arc back, only the band
        // between the arcs is filled.
        shadowPath.setFillType(Path.FillType.EVEN_ODD);
        shadowPath.moveTo(-cornerRadius, 0);
        shadowPath.rLineTo(-edgeOffset, 0);
        // outer arc
        shadowPath.arcTo(outerBounds, 180f, 90f, false);
        // inner arc
        shadowPath.arcTo(innerBounds, 270f, -90f, false);
        shadowPath.close();
        // RadialGradient needs a positive radius, so when radius and edgeOffset are both 0 the
        // corner paint keeps its old shader.
        float shadowRadius = -outerBounds.top;
        if (shadowRadius > 0f) {
            // Stops: color 0 at the centre up to startRatio, where the content edge lies, then
            // start, mid and end colors across the band. Radius 8 with edgeOffset 6 gives 8/14 ≈
            // 0.57 and a mid stop at about 0.79.
            float startRatio = cornerRadius / shadowRadius;
            // Gradient of the shadow
            cornerPaint.setShader(new RadialGradient(0, 0, shadowRadius,
                    new int[]{
                            0,
                            startColor,
                            midColor,
                            endColor
                    },
                    new float[]{0f, startRatio, startRatio + ((1f - startRatio) / 2f), 1f},
                    Shader.TileMode.CLAMP));
        }
        // The strip gradient runs from the start color at the inner edge to the end color at the
        // outer edge, matching the band of the corners.
        edgePaint.setShader(new LinearGradient(0, innerBounds.top, 0, outerBounds.top,
                new int[]{
                        startColor,
                        midColor,
                        endColor
                },
                new float[]{0f, .5f, 1f},
                Shader.TileMode.CLAMP));
        edgePaint.setAntiAlias(false);
    }

    private void updateBounds(Rect bounds) {
        // Insets are maxShadowSize on the left and right and 1.5 times it on the top and bottom.
        // Bounds of 100x100 with max 4 leave content spanning 4 to 96 across and 6 to 94 down.
        float padding = 1.5f * maxShadowSize;
        this.bounds.set(bounds.left + maxShadowSize, bounds.top + padding,
                bounds.right - maxShadowSize, bounds.bottom - padding);

        // The wrapped drawable gets the inset rectangle, truncated to ints, so it draws inside the
        // shadow margin.
        getWrappedDrawable().setBounds((int) this.bounds.left, (int) this.bounds.top,
                (int) this.bounds.right, (int) this.bounds.bottom);

        // The path must exist before drawShadow runs; draw calls this only when boundsChanged is
        // set.
        buildShadowPath();
    }

    /**
     * Sets the size of the shadow.
     * <p/>
     * Note that increasing shadow size may require padding on parents. Use
     * {@link #getPadding(android.graphics.Rect)} to calculate them.
     *
     * @param size The size of the shadow
     */
    public void setShadowSize(float size) {
        // Keeps the current maximum, so a larger size is clamped to it.
        setShadowSizes(size, maxShadowSize);
    }

    /**
     * Sets the maximum size of the shadow.
     * <p/>
     * Note that increasing shadow size may require padding on parents. Use
     * {@link #getPadding(android.graphics.Rect)} to calculate them.
     *
     * @param size maximum size of the shadow
     */
    public void setMaxShadowSize(float size) {
        // Lowering the maximum below the current size clamps the size down as well.
        setShadowSizes(shadowSize, size);
    }

    /**
     * Returns the shadow size. See {@link #setShadowSizes(float, float)} for more information.
     *
     * @return The current size of the shadow
     */
    public float getShadowSize() {
        return shadowSize;
    }
}
