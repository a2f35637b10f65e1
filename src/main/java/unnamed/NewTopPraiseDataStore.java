/*
 * Tracks each snip's top-praiser changes and whether a change should still be shown.
 */
package unnamed;

public interface NewTopPraiseDataStore {
    void updateTopPraise(MineListItem item);
    boolean isTopPraiseVisible(MineListItem item);
    void hideTopPraise(long snipId);
}
