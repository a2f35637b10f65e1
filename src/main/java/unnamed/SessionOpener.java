/*
 * IntentConsumer bound to one SessionModel. accept casts its argument to Intent and calls
 * SessionFragment.putSessionExtras with the model, so the intent is filled only when it is
 * consumed.
 */
package unnamed;

import android.content.Intent;

import com.alibaba.android.babylon.im.session.view.SessionFragment;
import com.alibaba.android.babylon.model.SessionModel;

public final class SessionOpener implements IntentConsumer {
    private final SessionModel model;

    private SessionOpener(SessionModel model) {
        this.model = model;
    }

    public static IntentConsumer create(SessionModel model) {
        return new SessionOpener(model);
    }

    @Override
    public void accept(Object argument) {
        SessionFragment.putSessionExtras(this.model, (Intent) argument);
    }
}
