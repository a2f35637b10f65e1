/*
 * IntentConsumer that keeps a GroupSessionItem and an unread count. When called, it fills the
 * Intent through fillGroupIntent.
 */
package unnamed;

import android.content.Intent;

final class ItemClickAction implements IntentConsumer {

    private final GroupSessionItem item;
    /**
     * Captured when the action is created, not read again when the Intent is filled.
     */
    private final int unreadCount;

    private ItemClickAction(GroupSessionItem item, int unreadCount) {
        this.item = item;
        this.unreadCount = unreadCount;
    }

    public static IntentConsumer create(GroupSessionItem item, int unreadCount) {
        return new ItemClickAction(item, unreadCount);
    }

    @Override
    public void accept(Object t) {
        // Casts the argument to Intent; any other type throws ClassCastException.
        item.fillGroupIntent(unreadCount, (Intent) t);
    }
}
