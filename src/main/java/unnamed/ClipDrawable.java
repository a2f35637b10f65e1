/*
 * Draws a ClipAdapter's clips as adjacent strips across its bounds, each as wide as its share of
 * the total weight, with an optional separator drawn over each strip's last pixel.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ClipDrawable extends Drawable {

    private ClipAdapter     adapter;
    private Drawable        lineDrawable;
    private final Rect      clipBounds = new Rect();

    public void setAdapter(ClipAdapter adapter) {
        this.adapter = adapter;
    }

    public void setLineDrawable(Drawable lineDrawable) {
        this.lineDrawable = lineDrawable;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Pixels per unit of weight: a width of 300 over a total of 6000 gives 0.05, so a clip
        // valued 2000 spans 100 px. setAdapter must be called before the first draw.
        float w2px = bounds.width() / adapter.getTotalWeight(0);

        float left = bounds.left;
        int cnt = adapter.getClipCount();

        for (int i = 0; i < cnt; i++) {

            // property 2 is the clip duration
            final float w = adapter.getClipValue(i, 2);
            // The first clip without a positive value ends drawing, and every clip after it is
            // skipped.
            if (w <= 0) {
                break;
            }
            final float right = left + w * w2px;
            // The clip stops one pixel short so the separator can fill that pixel: left 0 and
            // right 100 give a clip from 0 to 99 and a line from 99 to 100.
            final float slop = right - 1.0f;

            clipBounds.set((int)left, bounds.top, (int)slop, bounds.bottom);

            Drawable drawable = adapter.getClipDrawable(i);
            drawable.setBounds(clipBounds);
            drawable.draw(canvas);

            if (lineDrawable != null) {
                lineDrawable.setBounds((int) slop,
                        bounds.top,
                        (int) right,
                        bounds.bottom);

                lineDrawable.draw(canvas);
            }

            left = right;
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
