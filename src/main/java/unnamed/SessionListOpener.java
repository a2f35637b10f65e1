/*
 * IntentConsumer that stores a session list and a reverse flag. accept passes both, along with its
 * argument cast to Intent, to SessionFragment.putUsersExtras. The list is held by reference, so
 * changes made to it before accept runs are what get written.
 */
package unnamed;

import android.content.Intent;

import com.alibaba.android.babylon.im.session.view.SessionFragment;

import java.util.ArrayList;

public final class SessionListOpener implements IntentConsumer {
    private final ArrayList sessions;
    private final boolean isReverse;

    private SessionListOpener(ArrayList sessions, boolean isReverse) {
        this.sessions = sessions;
        this.isReverse = isReverse;
    }

    public static IntentConsumer create(ArrayList sessions, boolean isReverse) {
        return new SessionListOpener(sessions, isReverse);
    }

    @Override
    public void accept(Object argument) {
        SessionFragment.putUsersExtras(this.sessions, this.isReverse, (Intent) argument);
    }
}
