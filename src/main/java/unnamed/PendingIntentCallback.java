/*
 * Wraps an action string as an IntentConsumer; accept casts its argument to Intent and passes both
 * to NotifationHandler.configureIntent.
 */
package unnamed;

import android.content.Intent;

import com.alibaba.android.babylon.push.cmns.NotifationHandler;

public final class PendingIntentCallback implements IntentConsumer {
    private final String action;

    private PendingIntentCallback(String action) {
        this.action = action;
    }

    public static IntentConsumer create(String action) {
        return new PendingIntentCallback(action);
    }

    @Override
    public void accept(Object intent) {
        NotifationHandler.configureIntent(action, (Intent) intent);
    }
}
