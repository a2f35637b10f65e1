package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView.ScaleType;

/**
 * Draws a bitmap with rounded corners (or as an oval) and an optional border, fitted into its
 * bounds the way an ImageView scale type says. RoundCornerImageView wraps its image and
 * background in it.
 */
public class RoundedDrawable extends Drawable {

    private static final String TAG = "RoundedDrawable";

    private final Bitmap bitmap;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BitmapShader shader;
    private final Matrix shaderMatrix = new Matrix();
    private final RectF bitmapRect = new RectF();
    private final RectF drawableRect = new RectF();
    private final RectF borderRect = new RectF();
    private final RectF bounds = new RectF();

    private float cornerRadiusX;
    private float cornerRadiusY;
    private float borderWidth;
    private ColorStateList borderColors = ColorStateList.valueOf(0xff000000);
    private boolean oval;
    private boolean borderOverlay;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private float offsetX;
    private float offsetY;

    public RoundedDrawable(Bitmap bitmap, float cornerRadiusX, float cornerRadiusY, float borderWidth,
                           ColorStateList borderColors, boolean oval) {
        this.bitmap = bitmap;
        this.cornerRadiusX = cornerRadiusX;
        this.cornerRadiusY = cornerRadiusY;
        this.borderWidth = borderWidth;
        if (borderColors != null) {
            this.borderColors = borderColors;
        }
        this.oval = oval;
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapPaint.setShader(shader);
        borderPaint.setStyle(Paint.Style.STROKE);
        bitmapRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * The drawable as a rounded one: a rounded drawable is kept, a bitmap drawable shows its
     * bitmap, anything else is drawn once into a bitmap of its own size.
     */
    public static RoundedDrawable fromDrawable(Drawable drawable, float cornerRadiusX, float cornerRadiusY,
                                               float borderWidth, ColorStateList borderColors, boolean oval,
                                               boolean borderOverlay) {
        if (drawable == null) {
            return null;
        }
        RoundedDrawable rounded;
        if (drawable instanceof RoundedDrawable) {
            rounded = (RoundedDrawable) drawable;
            rounded.setCornerRadius(cornerRadiusX, cornerRadiusY);
            rounded.setBorderWidth(borderWidth);
            rounded.setBorderColors(borderColors);
            rounded.setOval(oval);
        } else {
            Bitmap bitmap = toBitmap(drawable);
            if (bitmap == null) {
                return null;
            }
            rounded = new RoundedDrawable(bitmap, cornerRadiusX, cornerRadiusY, borderWidth, borderColors, oval);
        }
        rounded.setBorderOverlay(borderOverlay);
        return rounded;
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(2, drawable.getIntrinsicWidth());
        int height = Math.max(2, drawable.getIntrinsicHeight());
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Rect old = new Rect(drawable.getBounds());
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            drawable.setBounds(old);
            return bitmap;
        } catch (OutOfMemoryError e) {
            Logger2.warn(TAG, "no memory to draw " + drawable, e);
            return null;
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);
        bounds.set(rect);
        updateShaderMatrix();
    }

    private void updateShaderMatrix() {
        float inset = borderOverlay ? 0 : borderWidth;
        borderRect.set(bounds);
        borderRect.inset(borderWidth / 2, borderWidth / 2);
        drawableRect.set(bounds);
        drawableRect.inset(inset, inset);
        shaderMatrix.reset();
        float bw = bitmapRect.width();
        float bh = bitmapRect.height();
        float dw = drawableRect.width();
        float dh = drawableRect.height();
        if (bw <= 0 || bh <= 0 || dw <= 0 || dh <= 0) {
            shader.setLocalMatrix(shaderMatrix);
            return;
        }
        switch (scaleType) {
            case CENTER:
                shaderMatrix.setTranslate((int) ((dw - bw) * 0.5f + 0.5f), (int) ((dh - bh) * 0.5f + 0.5f));
                break;
            case CENTER_CROP: {
                float scale = Math.max(dw / bw, dh / bh);
                shaderMatrix.setScale(scale, scale);
                shaderMatrix.postTranslate((dw - bw * scale) * 0.5f, (dh - bh * scale) * 0.5f);
                break;
            }
            case CENTER_INSIDE: {
                float scale = Math.min(1.0f, Math.min(dw / bw, dh / bh));
                shaderMatrix.setScale(scale, scale);
                shaderMatrix.postTranslate((dw - bw * scale) * 0.5f, (dh - bh * scale) * 0.5f);
                break;
            }
            case FIT_START:
                shaderMatrix.setRectToRect(bitmapRect, new RectF(0, 0, dw, dh), Matrix.ScaleToFit.START);
                break;
            case FIT_END:
                shaderMatrix.setRectToRect(bitmapRect, new RectF(0, 0, dw, dh), Matrix.ScaleToFit.END);
                break;
            case FIT_XY:
                shaderMatrix.setRectToRect(bitmapRect, new RectF(0, 0, dw, dh), Matrix.ScaleToFit.FILL);
                break;
            default:
                shaderMatrix.setRectToRect(bitmapRect, new RectF(0, 0, dw, dh), Matrix.ScaleToFit.CENTER);
                break;
        }
        shaderMatrix.postTranslate(drawableRect.left + offsetX, drawableRect.top + offsetY);
        shader.setLocalMatrix(shaderMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        borderPaint.setColor(borderColors.getColorForState(getState(), borderColors.getDefaultColor()));
        borderPaint.setStrokeWidth(borderWidth);
        if (oval) {
            canvas.drawOval(drawableRect, bitmapPaint);
            if (borderWidth > 0) {
                canvas.drawOval(borderRect, borderPaint);
            }
        } else {
            canvas.drawRoundRect(drawableRect, cornerRadiusX, cornerRadiusY, bitmapPaint);
            if (borderWidth > 0) {
                canvas.drawRoundRect(borderRect, cornerRadiusX, cornerRadiusY, borderPaint);
            }
        }
    }

    @Override
    public boolean isStateful() {
        return borderColors.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        int color = borderColors.getColorForState(state, 0);
        if (borderPaint.getColor() != color) {
            borderPaint.setColor(color);
            return true;
        }
        return super.onStateChange(state);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        bitmapPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public void setDither(boolean dither) {
        bitmapPaint.setDither(dither);
        invalidateSelf();
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        bitmapPaint.setFilterBitmap(filter);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        if (scaleType == null) {
            scaleType = ScaleType.FIT_CENTER;
        }
        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;
            updateShaderMatrix();
            invalidateSelf();
        }
    }

    public void setCornerRadius(float radiusX, float radiusY) {
        this.cornerRadiusX = radiusX;
        this.cornerRadiusY = radiusY;
        invalidateSelf();
    }

    public void setBorderWidth(float width) {
        this.borderWidth = width;
        updateShaderMatrix();
        invalidateSelf();
    }

    public void setBorderColors(ColorStateList colors) {
        this.borderColors = colors != null ? colors : ColorStateList.valueOf(0);
        invalidateSelf();
    }

    public void setOval(boolean oval) {
        this.oval = oval;
        invalidateSelf();
    }

    /**
     * With overlay the border is drawn over the picture instead of around it.
     */
    public void setBorderOverlay(boolean borderOverlay) {
        this.borderOverlay = borderOverlay;
        updateShaderMatrix();
        invalidateSelf();
    }

    /**
     * Moves the picture inside the drawable by the given pixels.
     */
    public void setOffset(float x, float y) {
        this.offsetX = x;
        this.offsetY = y;
        updateShaderMatrix();
        invalidateSelf();
    }
}
