/*
 * Wraps an anti-aliased Paint that draws 2-pixel strokes, with an alpha that starts at 128 and can
 * be set or lowered. step is a separate counter that only increaseStep changes.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Paint;

public class HighlightPaint {

    public  int alpha = 128;
    public int step = 20;
    public Paint paint = null;

    public HighlightPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        // setColor also sets alpha, so the alpha field is applied after it.
        paint.setColor(Color.parseColor("#60FFFFFF"));
        paint.setAlpha(alpha);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setAlpha(int colorAlpha) {
        alpha = colorAlpha;
        paint.setAlpha(alpha);
    }

    public void decreaseAlpha(int des) {
        // Below 10 the field is raised to 10 and the paint is not updated. Otherwise the decrease
        // goes straight to the paint, e.g. 128 minus 20 gives 108.
        if (alpha < 10) alpha = 10;
        else {
            alpha -= des;
            paint.setAlpha(alpha);
        }

    }

    public void increaseStep(int add) {
        step += add;
    }
}
