/*
 * IntentConsumer that keeps a OneToOneSessionItem and an unread count. When called, it passes both
 * to the item's fillIntent together with the Intent.
 */
package unnamed;

import android.content.Intent;

final class PinSessionAction implements IntentConsumer {

    private final OneToOneSessionItem item;
    private final int               unreadCount;

    private PinSessionAction(OneToOneSessionItem item, int unreadCount) {
        this.item = item;
        this.unreadCount = unreadCount;
    }

    public static IntentConsumer create(OneToOneSessionItem item, int unreadCount) {
        return new PinSessionAction(item, unreadCount);
    }

    @Override
    public void accept(Object t) {
        // Casts the argument to Intent; any other type throws ClassCastException.
        item.fillIntent(unreadCount,(Intent) t);
    }
}
