/*
 * Adapts a StoryCaptureCommand to IntentConsumer: accept casts its argument to Intent and lets the
 * command add its story extras.
 */
package unnamed;

import android.content.Intent;

final class StoryCaptureCallback implements IntentConsumer {

    private final StoryCaptureCommand command;

    private StoryCaptureCallback(StoryCaptureCommand command) {
        this.command = command;
    }

    public static IntentConsumer create(StoryCaptureCommand command) {
        return new StoryCaptureCallback(command);
    }

    @Override
    public void accept(Object intent) {
        command.fillIntent((Intent) intent);
    }
}
