package unnamed;

/**
 * Interface for a easing provider. In order to provide other
 * interpolation curves please implement this interface.
 */
public interface Easing {

    /**
     * Ease out.
     *
     * @param time     Current time
     * @param start    Starting point
     * @param end      Ending point
     * @param duration Total duration
     * @return Returns the interpolated value
     */
    double easeOut(double time, double start, double end, double duration);

    /**
     * Ease in and out.
     *
     * @param time     Current time
     * @param start    Starting point
     * @param end      Ending point
     * @param duration Total duration
     * @return Returns the interpolated value
     */
    double easeInOut(double time, double start, double end, double duration);
}
