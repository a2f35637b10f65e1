/*
 * Singleton intent consumer that writes the action bar's event category and a last event tab index
 * of 1 into an intent. accept casts its argument to Intent, so any other type throws
 * ClassCastException.
 */
package unnamed;

import android.content.Intent;

import com.alibaba.android.babylon.biz.home.ActionBarTabCategory;

final class MenuExtrasSetter implements IntentConsumer {
    private static final MenuExtrasSetter INSTANCE = new MenuExtrasSetter();

    private MenuExtrasSetter() {
    }

    public static IntentConsumer getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Object o) {
        Intent intent = (Intent) o;
        intent.putExtra(
                "menu_category",
                ActionBarTabCategory.EVENT.getId()
        );
        intent.putExtra(
                "lastEventTabIndex",
                1
        );
    }
}
