/*
 * Intent consumer that holds one read-only flag, fixed at create. accept writes that flag into
 * each Intent it receives through PubStoryListActivity.putReadOnly, and each create call builds a
 * fresh instance.
 */
package unnamed;

import android.content.Intent;

import com.alibaba.android.babylon.story.activity.PubStoryListActivity;

public final class PubStoryIntentAction implements IntentConsumer {

    public static IntentConsumer create(boolean readOnly) {
        return new PubStoryIntentAction(readOnly);
    }

    @Override
    public void accept(Object object) {
        PubStoryListActivity.putReadOnly(readOnly, (Intent) object);
    }

    private final boolean readOnly;

    private PubStoryIntentAction(boolean readOnly) {
        this.readOnly = readOnly;
    }

}
