/*
 * A shared stateless IntentConsumer that sets the boolean extra "toStorySquare" to true on its
 * input, which must be an Intent.
 */
package unnamed;

import android.content.Intent;

final class ToStorySquareAction implements IntentConsumer {

    private static final ToStorySquareAction INSTANCE = new ToStorySquareAction();

    public static IntentConsumer getInstance() {
        return INSTANCE;
    }

    private ToStorySquareAction() {
    }

    @Override
    public void accept(Object input) {
        ((Intent) input).putExtra("toStorySquare", true);
    }
}
