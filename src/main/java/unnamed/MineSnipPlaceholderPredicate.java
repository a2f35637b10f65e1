package unnamed;

/**
 * Matches the empty placeholder (item type 3). Used by hasOnlyEmptyItem.
 */
final class MineSnipPlaceholderPredicate implements ItemPredicate {
    private static final MineSnipPlaceholderPredicate instance = new MineSnipPlaceholderPredicate();

    private MineSnipPlaceholderPredicate() {}

    public static ItemPredicate getInstance() {
        return instance;
    }

    @Override
    public boolean test(Object o) {
        return ((MineListItem) o).getItemType() == 3;
    }
}
