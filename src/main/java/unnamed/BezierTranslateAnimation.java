/*
 * Moves a view along a quadratic Bezier curve rather than the straight line of a plain translate
 * animation. initialize resolves the four from/to values against the view and parent sizes into
 * three points: a start point, an end point, and a control point at (fromX, toY).
 * applyTransformation then evaluates the curve at each interpolated time and writes the result as
 * a translation. initialize must run before the first applyTransformation, because the points stay
 * null until then.
 */
package unnamed;

import android.graphics.PointF;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class BezierTranslateAnimation extends Animation {
    private int fromXType = Animation.ABSOLUTE;
    private int toXType = Animation.ABSOLUTE;
    private int fromYType = Animation.ABSOLUTE;
    private int toYType = Animation.ABSOLUTE;

    private float fromXValue = 0.0f;
    private float toXValue = 0.0f;

    private float fromYValue = 0.0f;
    private float toYValue = 0.0f;

    private float resolvedFromX;
    private float resolvedToX;
    private float resolvedFromY;
    private float resolvedToY;

    private PointF startPoint;
    private PointF controlPoint;
    private PointF endPoint;

    public BezierTranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue,
                               int fromYType, float fromYValue, int toYType, float toYValue) {
        super();
        this.fromXValue = fromXValue;
        this.toXValue = toXValue;

        this.fromYValue = fromYValue;
        this.toYValue = toYValue;

        this.fromXType = fromXType;
        this.toXType = toXType;

        this.fromYType = fromYType;
        this.toYType = toYType;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float dx = interpolate(interpolatedTime, startPoint.x, controlPoint.x, endPoint.x);
        float dy = interpolate(interpolatedTime, startPoint.y, controlPoint.y, endPoint.y);
        t.getMatrix().setTranslate(dx, dy);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);

        // resolveSize works by type: ABSOLUTE values pass through unchanged, while relative types
        // are multiplied by the view size or the parent size.
        resolvedFromX = resolveSize(fromXType, fromXValue, width, parentWidth);
        resolvedToX = resolveSize(toXType, toXValue, width, parentWidth);
        resolvedFromY = resolveSize(fromYType, fromYValue, height, parentHeight);
        resolvedToY = resolveSize(toYType, toYValue, height, parentHeight);

        startPoint = new PointF(resolvedFromX, resolvedFromY);
        endPoint = new PointF(resolvedToX, resolvedToY);
        // The control point takes the start x and the end y, so the path bends. Example: from
        // (0,0) to (100,200) the control point is (0,200). At t=0.5, x = 0.25*0 + 0.5*0 + 0.25*100
        // = 25 and y = 0 + 0.5*200 + 0.25*200 = 150, so the early motion is mostly vertical.
        controlPoint = new PointF(resolvedFromX, resolvedToY);
    }

    // Quadratic Bezier curve through start, control and end values
    private long interpolate(float t, float from, float mid, float to) {
        // The value is rounded to the nearest long, so translations land on whole pixels. At t=0
        // it equals from and at t=1 it equals to.
        long ret = Math.round(Math.pow(1.0f - t, 2) * from + 2.0f * (1.0f - t) * t * mid
                + Math.pow(t, 2) * to);
        return ret;
    }
}
