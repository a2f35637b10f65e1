/*
 * Turns a vertical touch position on a color strip into a paint color. On the first touch it
 * captures the view's own rendering into a bitmap and measures the transparent or white rows at
 * the top and the transparent rows at the bottom of its middle column. Afterwards, each down or
 * move reads the pixel at the middle column of the touched row, clamped between those margins, and
 * passes it to the listener. If the capture returns null, the touch y is instead mapped
 * proportionally onto the fixed color table. On release, a statistics event records whether the
 * gesture was a tap or a slide.
 */
package com.alibaba.android.babylon.story.capture.ui.graffiti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import unnamed.UiUtils;
import unnamed.StatsTracker;

public class GraffitiPaintColorView extends ImageView {

    public interface ColorChangeListener {
        public void onColorChanged(int color);
    }

    private Bitmap bitmap;
    /**
     * Holds the last action seen before release, so that up can tell a tap from a slide; -1 means
     * no gesture is in progress.
     */
    private int touchState = -1;

    /**
     * Measured size, read only by the table fallback when no sampled bitmap exists.
     */
    private int height, width;

    private int color;
    /**
     * bitmapMaxX and bitmapMaxY are the last valid pixel indices; topEdge and bottomEdge count the
     * rows skipped at each end.
     */
    private int bitmapMaxY;
    private int topEdge;
    private int bottomEdge;
    private int bitmapMaxX;
    private int centerX;
    private ColorChangeListener listener;
    /**
     * Fallback palette indexed by touch height; its first entry is the initial color.
     */
    private final int[] colors = {0xff663300, 0xff996633, 0xffff6600, 0xffff9900, 0xffffcc33, 0xffffff00, 0xff008c00,
            0xff77cc33, 0xff66cccc, 0xff0099cc, 0xff0066cc, 0xff333399, 0xff663399, 0xff993399, 0xffff338f,
            0xffcc3333, 0xff660000, 0xff000000, 0xff999999, 0xffcccccc, 0xffffffff};

    public GraffitiPaintColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        color = colors[0];
    }

    public GraffitiPaintColorView(Context context) {
        this(context, null);
    }

    public GraffitiPaintColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setOnColorChangeListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The method always returns true, so this view consumes the entire gesture and keeps
        // receiving move and up events.
        super.onTouchEvent(event);

        // The capture is deferred to the first touch, when the view has already been laid out and
        // drawn.
        if (bitmap == null) {
            loadSampleBitmap();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchState = event.ACTION_DOWN;
                updateColorAt(event.getY());
                notifyColorChanged();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                touchState = event.ACTION_MOVE;
                updateColorAt(event.getY());
                notifyColorChanged();
                break;
            }

            case MotionEvent.ACTION_UP: {
                // If no move happened between down and up, the gesture counts as a tap; otherwise
                // it counts as a slide.
                if (MotionEvent.ACTION_DOWN == touchState) {
                    StatsTracker.clickButton("LWPhotoEditorViewController_pic_edit_scrawl_color_click");
                } else if (MotionEvent.ACTION_MOVE == touchState) {
                    StatsTracker.clickButton("LWPhotoEditorViewController_pic_edit_scrawl_color_slide");
                }
                touchState = -1;
                break;
            }

        }
        return true;
    }

    private void updateColorAt(float y) {
        if (bitmap == null) {
            // Example: height 420 with 21 colors and y 100 gives (100/420)*21 = 5, so colors[5] is
            // chosen; touches above or below the view clamp to the first or last entry.
            int pos = (int) ((y / height) * colors.length);
            if (pos >= colors.length) {
                pos = colors.length - 1;
            }
            if (pos <= 0) {
                pos = 0;
            }
            color = colors[pos];
        } else {
            // Example: a 200-pixel-high capture with topEdge 10 and bottomEdge 5 limits y to
            // 10..194; the top clamp runs second, so it wins if the margins overlap.
            if (y >= bitmapMaxY - bottomEdge) {
                y = bitmapMaxY - bottomEdge;
            }
            if (y <= topEdge) {
                y = (float) topEdge;
            }
            color = bitmap.getPixel(bitmap.getWidth() / 2, (int) y);
        }
    }

    private void notifyColorChanged() {
        if (listener != null) {
            listener.onColorChanged(color);
        }
    }

    private void loadSampleBitmap() {
        bitmap = UiUtils.captureView(this);
        if (bitmap != null) {
            bitmapMaxX = bitmap.getWidth() - 1;
            bitmapMaxY = bitmap.getHeight() - 1;
            this.centerX = bitmapMaxX / 2;
            topEdge = 0;
            bottomEdge = 0;
            // calculate transparent edge
            for (int i = 0; i <= bitmapMaxY; i++) {
                int pixel = bitmap.getPixel(this.centerX, i);
                int alpha = Color.alpha(pixel);
                // not transparent and not white
                if (alpha >= 255 && (Color.red(pixel) != 255 || Color.green(pixel) != 255 || Color.blue(pixel) != 255)) {
                    break;
                }
                topEdge++;
            }
            // The bottom scan stops at any fully opaque pixel, so only transparent rows are
            // counted at the bottom.
            for (int i = bitmapMaxY; i >= 0; i--) {
                int pixel = bitmap.getPixel(this.centerX, i);
                int alpha = Color.alpha(pixel);
                // not transparent
                if (alpha >= 255) {
                    break;
                }
                bottomEdge++;
            }
        }
    }

}
