package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.android.babylon.widget.DrawerMenuItem;

/**
 * Keeps the badge of one drawer menu item in step with its remind: the badge shows while the
 * subclass's stored remind flag is set, is checked again each time the remind's broadcast
 * arrives, and is cleared with the flag by reset (the user opened the item).
 */
public abstract class RemindMenuItemBase {

    /**
     * Told when the item's badge is shown or hidden.
     */
    public interface RemindChangeListener {
        void onRemindChanged(DrawerMenuItem item, boolean hasRemind);
    }

    private final DrawerMenuItem menuItem;
    private RemindChangeListener listener;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    public RemindMenuItemBase(Context context, DrawerMenuItem menuItem) {
        this.menuItem = menuItem;
        context.registerReceiver(receiver, new IntentFilter(getAction()));
        refresh();
    }

    /** Whether the remind flag of the item is set. */
    abstract boolean hasNewRemind(DrawerMenuItem tag);

    /** The broadcast that tells of a new remind for the item. */
    abstract String getAction();

    /** Clears the stored remind flag. */
    abstract void clearRemind();

    public void setRemindChangeListener(RemindChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Shows or hides the badge from the stored flag.
     */
    public void refresh() {
        boolean hasRemind = hasNewRemind(menuItem);
        if (menuItem != null) {
            if (hasRemind) {
                menuItem.showBadge();
            } else {
                menuItem.hideBadge();
            }
        }
        if (listener != null) {
            listener.onRemindChanged(menuItem, hasRemind);
        }
    }

    /**
     * The item was opened: its remind is cleared and the badge hidden.
     */
    public void reset() {
        clearRemind();
        refresh();
    }

    public void unregister(Context context) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // Already unregistered.
        }
    }
}
