/*
 * Matches items that share the snip id of a reference item; addSnip uses it to tell a resent snip
 * from a new one. The reference's id is read again on every test.
 */
package unnamed;

final class SnipIdMatchPredicate implements Predicate {
    private final MineListItem snip;

    private SnipIdMatchPredicate(MineListItem snip) {
        this.snip = snip;
    }

    public static Predicate create(MineListItem newSnip) {
        return new SnipIdMatchPredicate(newSnip);
    }

    @Override
    public boolean test(Object o) {
        return ((MineListItem) o).getSnipId() == snip.getSnipId();
    }
}
