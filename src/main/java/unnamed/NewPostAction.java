/*
 * Stateless shared IntentConsumer that records a new-post history entry through
 * SystemSessionItem.pushNewPostHistory whenever an Intent is handed to it.
 */
package unnamed;

import android.content.Intent;

final class NewPostAction implements IntentConsumer {

    private final static NewPostAction INSTANCE = new NewPostAction();

    private NewPostAction() {
    }

    public static IntentConsumer getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Object t) {
        SystemSessionItem.pushNewPostHistory((Intent) t);
    }
}
