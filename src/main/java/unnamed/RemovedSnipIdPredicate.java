/*
 * Matches items whose snip id equals the id given to create; SnipListAdapter.removeSnip uses it to
 * pick the row to remove.
 */
package unnamed;

final class RemovedSnipIdPredicate implements Predicate {
    private final long snipId;

    private RemovedSnipIdPredicate(long snipId) {
        this.snipId = snipId;
    }

    public static Predicate create(long snipId) {
        return new RemovedSnipIdPredicate(snipId);
    }

    @Override
    public boolean test(Object o) {
        return ((MineListItem) o).getSnipId() == snipId;
    }
}
