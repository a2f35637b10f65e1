/*
 * RxJava filter function that holds one type code and returns whether a list item's getType equals
 * it. clearSelectedOfType uses it to pick out a single story group.
 */
package unnamed;

import rx.functions.Func1;

final class TypeMatchFunc implements Func1 {

    public static Func1 create(int type) {
        return new TypeMatchFunc(type);
    }

    @Override
    public Object call(Object object) {
        return ((StoryGroupAdapter.ListItem) object).getType() == type;
    }

    private final int type;

    private TypeMatchFunc(int type) {
        this.type = type;
    }

}
