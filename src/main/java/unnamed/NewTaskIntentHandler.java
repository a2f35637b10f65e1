/*
 * Shared stateless consumer that sets an Intent's flags to FLAG_ACTIVITY_NEW_TASK before it is
 * started.
 */
package unnamed;

import android.content.Intent;

final class NewTaskIntentHandler implements IntentConsumer{

    private NewTaskIntentHandler() {
    }

    private static final NewTaskIntentHandler INSTANCE = new NewTaskIntentHandler();

    public static IntentConsumer getInstance() {
        return INSTANCE;
    }

    /**
     * setFlags replaces all existing flags; an argument that is not an Intent throws
     * ClassCastException.
     */
    @Override
    public void accept(Object intent) {
        ((Intent) intent).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
