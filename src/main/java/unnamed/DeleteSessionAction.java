/*
 * Adapts a PublicAccountSessionItem into an IntentConsumer that fills the outgoing Intent through
 * the item's fillIntent.
 */
package unnamed;

import android.content.Intent;

final class DeleteSessionAction implements IntentConsumer {

    private final PublicAccountSessionItem item;

    private DeleteSessionAction(PublicAccountSessionItem sessionItem) {
        this.item = sessionItem;
    }

    public static IntentConsumer create(PublicAccountSessionItem sessionItem) {
        return new DeleteSessionAction(sessionItem);
    }

    @Override
    public void accept(Object t) {
        // The argument is cast to Intent, so any other type throws ClassCastException.
        item.fillIntent((Intent) t);
    }
}
