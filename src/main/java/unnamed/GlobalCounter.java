/*
 * One static int shared across the process, starting at zero.
 */
package unnamed;

public class GlobalCounter {

    public static int count;
    static {
        count = 0;
    }
}
