/*
 * Shared, stateless RxJava action that clears the selected flag of the StoryGroupAdapter.StoryItem
 * it receives. Any other element fails the cast.
 */
package unnamed;

import rx.functions.Action1;

final class DeselectAction implements Action1 {

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object object) {
        ((StoryGroupAdapter.StoryItem) object).setSelected(false);
    }

    private static final DeselectAction instance = new DeselectAction();

    private DeselectAction() {

    }

}
