/*
 * Unboxes a Long or Integer, returning 0 when the wrapper is null.
 */
package unnamed;

public class NullSafeUnboxer2 {
    public static long toLongOrZero(Long value) {
        return null == value ? 0 : value.longValue();
    }

    public static int toIntOrZero(Integer value) {
        return null == value ? 0 : value.intValue();
    }
}
