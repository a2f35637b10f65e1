/*
 * Matches items whose snip id equals a given id; SnipListAdapter.updateSnip uses it to find the
 * row whose model it overwrites.
 */
package unnamed;

final class SnipIdLongMatchPredicate implements Predicate {
    private final long snipId;

    private SnipIdLongMatchPredicate(long snipId) {
        this.snipId = snipId;
    }

    public static Predicate create(long snipId) {
        return new SnipIdLongMatchPredicate(snipId);
    }

    @Override
    public boolean test(Object o) {
        return ((MineListItem) o).getSnipId() == snipId;
    }
}
