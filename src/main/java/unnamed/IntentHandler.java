package unnamed;

import android.content.Intent;

/**
 * Receives an Intent built for it, e.g. to add extras before it is started; wrapped as an
 * IntentConsumer by IntentConsumer2.
 */
public interface IntentHandler {
    void handleIntent(Intent intent);
}
