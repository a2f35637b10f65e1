/*
 * A single stateless instance maps each StoryInfoItem through the static
 * MineSnipLoader.mapStoryItem and returns that call's result.
 */
package unnamed;

import rx.functions.Func1;

// StoryInfoItem -> MineSnipLoader
final class StoryListExtractor implements Func1 {

    private static final StoryListExtractor INSTANCE = new StoryListExtractor();

    private StoryListExtractor() {
        // Defeat instantiation.
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object o) {
        return MineSnipLoader.mapStoryItem((StoryInfoItem) o);
    }

}
