/*
 * A shared, stateless predicate that matches items of type 3, the empty placeholder;
 * SnipListAdapter.hasOnlyEmptyItem uses it to detect that row.
 */
package unnamed;

final class MineSnipPlaceholderPredicate implements Predicate {
    private static final MineSnipPlaceholderPredicate instance = new MineSnipPlaceholderPredicate();

    private MineSnipPlaceholderPredicate() {}

    public static Predicate getInstance() {
        return instance;
    }

    @Override
    public boolean test(Object o) {
        return ((MineListItem) o).getItemType() == 3;
    }
}
