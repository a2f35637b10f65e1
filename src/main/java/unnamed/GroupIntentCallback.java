/*
 * Holds a group address book model and a flag, and fills a given Intent for a chat through
 * GroupItemClickListener.fillChatIntent.
 */
package unnamed;

import android.content.Intent;

import com.alibaba.android.babylon.biz.friend.fragment.GroupItemClickListener;
import com.alibaba.android.babylon.model.GroupAddressBookModel;

public final class GroupIntentCallback implements IntentConsumer {

    private final GroupAddressBookModel model;
    private final boolean showFlag;

    private GroupIntentCallback(final GroupAddressBookModel model, final boolean showFlag) {
        this.model = model;
        this.showFlag = showFlag;
    }

    public static IntentConsumer create(final GroupAddressBookModel model, final boolean showFlag) {
        return new GroupIntentCallback(model, showFlag);
    }

    @Override
    public void accept(final Object intent) {
        // The argument must be an Intent; any other type throws ClassCastException.
        GroupItemClickListener.fillChatIntent(model, showFlag, (Intent) intent);
    }
}
