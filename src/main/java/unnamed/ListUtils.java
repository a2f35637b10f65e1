/*
 * Copies varargs into a mutable ArrayList, or returns null for null or empty input.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListUtils {
    public static <T> List<T> asList(T... array) {
        return (null==array||array.length==0)?null:new ArrayList<T>(Arrays.asList(array));
    }
}
