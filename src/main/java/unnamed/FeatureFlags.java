/*
 * Reports every feature key as enabled, whatever key is passed.
 */
package unnamed;

public class FeatureFlags {

    public static boolean isEnabled(String key) {
        return true;
    }
}
