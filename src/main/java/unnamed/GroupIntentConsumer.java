/*
 * An IntentConsumer that fills each accepted Intent with session extras from one fixed
 * SessionModel through GroupActivity.putSessionExtras; a value that is not an Intent fails the
 * cast with ClassCastException.
 */
package unnamed;

import android.content.Intent;

import com.alibaba.android.babylon.biz.friend.activity.GroupActivity;
import com.alibaba.android.babylon.model.SessionModel;

public final class GroupIntentConsumer implements IntentConsumer {
    private final SessionModel model;

    private GroupIntentConsumer(SessionModel model) {

        this.model = model;
    }

    public static IntentConsumer create(SessionModel model) {
        return new GroupIntentConsumer(model);
    }

    @Override
    public void accept(Object intent) {
        GroupActivity.putSessionExtras(this.model, (Intent) intent);
    }
}
