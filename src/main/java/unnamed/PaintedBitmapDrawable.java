package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws its bitmap unscaled at the canvas origin, ignoring the drawable bounds, with dithering and
 * bitmap filtering on.
 */
public class PaintedBitmapDrawable extends Drawable {

    protected Bitmap bitmap;

    protected Paint paint;

    /**
     * Class constructor
     */
    public PaintedBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.paint = new Paint();
        this.paint.setDither(true);
        this.paint.setFilterBitmap(true);
    }

    /* (non-Javadoc)
     * @see android.graphics.drawable.Drawable#draw(android.graphics.Canvas)
     */
    @Override
    public void draw(Canvas canvas) {
        //This may be because, when Drawable.draw() is executed, bitmap has been recycled.
        //Exception is: java.lang.RuntimeException: Canvas: trying to use a recycled bitmap android.graphics.Bitmap
        //so, we must use try/catch for it.
        try {
            canvas.drawBitmap(this.bitmap, 0, 0, this.paint);
        } catch (Throwable t) {
        }
    }

    /* (non-Javadoc)
     * @see android.graphics.drawable.Drawable#getOpacity()
     */
    @Override
    public int getOpacity() {
        // Always reports translucent, so the bitmap is never treated as opaque.
        return PixelFormat.TRANSLUCENT;
    }

    /* (non-Javadoc)
     * @see android.graphics.drawable.Drawable#setAlpha(int)
     */
    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    /* (non-Javadoc)
     * @see android.graphics.drawable.Drawable#setColorFilter(android.graphics.ColorFilter)
     */
    @Override
    public void setColorFilter(ColorFilter cf) {
        this.paint.setColorFilter(cf);
    }

    /* (non-Javadoc)
    * @see android.graphics.drawable.Drawable#getMinimumWidth()
    */
    @Override
    public int getMinimumWidth() {
        // The size getters read the bitmap directly. A null bitmap throws here, unlike draw, which
        // swallows every error.
        return bitmap.getWidth();
    }

    /* (non-Javadoc)
     * @see android.graphics.drawable.Drawable#getMinimumHeight()
     */
    @Override
    public int getMinimumHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

}
