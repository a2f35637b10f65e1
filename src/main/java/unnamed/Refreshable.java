package unnamed;

/**
 * Refresh callback; implementers decide what refresh reloads. The tab screens are refreshed through
 * refresh2 (MainActionBarActivity on a tab change), the chat rows through refresh (MessageAdapter);
 * refresh on a screen that only defines refresh2 does the same as refresh2.
 */
public interface Refreshable {
    default void refresh() {
        refresh2();
    }

    public void refresh2();
}
