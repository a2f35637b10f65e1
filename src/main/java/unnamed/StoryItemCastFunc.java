/*
 * Shared RxJava function that casts a list item to StoryItem. clearSelectedOfType applies it only
 * after filtering by a story type, so the cast holds.
 */
package unnamed;

import rx.functions.Func1;

final class StoryItemCastFunc implements Func1 {

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object object) {
        return (StoryGroupAdapter.StoryItem) (StoryGroupAdapter.ListItem) object;
    }

    private static final StoryItemCastFunc instance = new StoryItemCastFunc();

    private StoryItemCastFunc() {

    }

}
