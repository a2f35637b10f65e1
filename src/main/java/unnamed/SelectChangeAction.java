/*
 * RxJava action that wraps one selection listener. It receives the single Boolean that exists
 * emits in notifySelectionChanged, true when any item is selected, and passes it to
 * onSelectChanged.
 */
package unnamed;

import rx.functions.Action1;

final class SelectChangeAction implements Action1 {

    public static Action1 create(StoryGroupAdapter.SelectChangeListener listener) {
        return new SelectChangeAction(listener);
    }

    @Override
    public void call(Object object) {
        listener.onSelectChanged((Boolean) object);
    }

    private final StoryGroupAdapter.SelectChangeListener listener;

    private SelectChangeAction(StoryGroupAdapter.SelectChangeListener listener) {
        this.listener = listener;
    }

}
