/*
 * Moves a PointF along a cubic Bezier curve. The animator passes evaluate a fraction and the start
 * and end points, and interpolate blends them with the two control points fixed at construction.
 */
package unnamed;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierPointEvaluator implements TypeEvaluator {
    private PointF control1;
    private PointF control2;

    public BezierPointEvaluator(final PointF controlPoint1, final PointF controlPoint2) {
        control1 = controlPoint1;
        control2 = controlPoint2;
    }

    @Override
    public Object evaluate(final float fraction, final Object startValue,
                           final Object endValue) {
        // Both values are cast to PointF, so a value of any other type throws ClassCastException.
        return interpolate(fraction, (PointF)startValue, (PointF)endValue);
    }

    // Point on the cubic Bezier curve from p0 to p3 through both control points.
    public PointF interpolate(final float t, final PointF p0, final PointF p3) {
        // Cubic Bernstein weights: at t = 0.5, ht = 0.5, so the four points get 0.125, 0.375,
        // 0.375 and 0.125, which sum to 1. At t = 0 the result is p0, and at t = 1 it is p3.
        final float ht = 1 - t;
        final PointF p = new PointF();
        p.x = ht * ht * ht * p0.x + 3f * ht * ht * t * control1.x + 3f * ht * t * t * control2.x
            + t * t * t * p3.x;
        p.y = ht * ht * ht * p0.y + 3f * ht * ht * t * control1.y + 3f * ht * t * t * control2.y
            + t * t * t * p3.y;
        return p;
    }
}
