/*
 * Base for items that log a click to StatsTracker under the key given to setData, passing params
 * as arguments when present. Without a key, trackEvent does nothing.
 */
package unnamed;

public abstract class TrackableItem implements SearchItem {
    private String[] params;
    private String key;

    public void setData(String key, String[] params) {
        this.params = params;
        this.key = key;
    }

    public void trackEvent() {
        if (key != null) {
            if (params == null) {
                StatsTracker.clickButton(key);
            } else {
                StatsTracker.clickButtonWithArgs(key, params);
            }
        }
    }
}
