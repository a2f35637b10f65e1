/*
 * Passes each emitted StoryInfoItem, together with the RemindDataStore given to create, to
 * MineSnipLoader.handleStoryItem.
 */
package unnamed;

import rx.functions.Action1;

// StoryInfoItem -> RemindDataStore
final class StoryItemSubscriber implements Action1 {

    private final RemindDataStore presenter;

    private StoryItemSubscriber(RemindDataStore presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(RemindDataStore presenter) {
        return new StoryItemSubscriber(presenter);
    }

    @Override
    public void call(Object o) {
        MineSnipLoader.handleStoryItem(presenter, (StoryInfoItem) o);
    }

}
