/*
 * Shared RxJava function that returns whether a list item is selected. notifySelectionChanged
 * passes it to exists, so title and share rows never count.
 */
package unnamed;

import rx.functions.Func1;

final class ItemSelectedFunc implements Func1 {

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object object) {
        return ((StoryGroupAdapter.ListItem) object).isSelected();
    }

    private static final ItemSelectedFunc instance = new ItemSelectedFunc();

    private ItemSelectedFunc() {

    }

}
