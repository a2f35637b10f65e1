/*
 * A shared, stateless predicate that matches items of type 3, the empty placeholder; replaceItems
 * uses it to find the placeholder row to drop.
 */
package unnamed;

final class ItemTypePlaceholderPredicate implements Predicate {
    private static final ItemTypePlaceholderPredicate instance = new ItemTypePlaceholderPredicate();

    private ItemTypePlaceholderPredicate() {}

    public static Predicate getInstance() {
        return instance;
    }

    @Override
    public boolean test(Object o) {
        return ((MineListItem) o).getItemType() == 3;
    }
}
