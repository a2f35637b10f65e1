/*
 * Clamps an int or float to the range [min, max]: a value below min gives min, a value above max
 * gives max, and any other value is returned unchanged.
 */
package unnamed;

public class MathUtils {

    public static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    static float clamp(float value, float min, float max) {
        if (value < min) {
            return min;
        } else if (value > max) {
            return max;
        } else {
            return value;
        }
    }

}
