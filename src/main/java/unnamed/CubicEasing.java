/*
 * Cubic ease-out and ease-in-out curves where end is the change added to start, so both return
 * start at time zero and start + end at time equal to duration.
 */
package unnamed;

/**
 * Easing provider implementing cubic ease-out and ease-in-out curves.
 */
public class CubicEasing implements Easing {

    @Override
    public double easeOut(double time, double start, double end, double duration) {
        return end * ((time = time / duration - 1) * time * time + 1) + start;
    }

    @Override
    public double easeInOut(double time, double start, double end, double duration) {
        if ((time /= duration / 2.0) < 1) return end / 2 * time * time * time + start;
        return end / 2 * ((time -= 2) * time * time + 2) + start;
    }
}
