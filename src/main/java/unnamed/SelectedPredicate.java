/*
 * Shared predicate that keeps list items whose isSelected is true. Title and share items always
 * return false, so only selected story items pass.
 */
package unnamed;

final class SelectedPredicate implements Predicate {

    public static Predicate getInstance() {
        return instance;
    }

    @Override
    public boolean test(Object object) {
        return ((StoryGroupAdapter.ListItem) object).isSelected();
    }

    private static final SelectedPredicate instance = new SelectedPredicate();

    private SelectedPredicate() {

    }

}
