/*
 * Matches list items whose snip id equals the id given to create; SnipListAdapter.markSendFailed
 * uses it to find the snip to mark failed.
 */
package unnamed;

final class FailedSnipIdPredicate implements Predicate {
    private final long snipId;

    private FailedSnipIdPredicate(long snipId) {
        this.snipId = snipId;
    }

    public static Predicate create(long snipId) {
        return new FailedSnipIdPredicate(snipId);
    }

    @Override
    public boolean test(Object o) {
        return ((MineListItem) o).getSnipId() == snipId;
    }
}
