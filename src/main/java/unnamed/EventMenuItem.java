/*
 * Drawer menu item whose remind state is a per-user boolean preference keyed "event_new_remind-"
 * plus the user id, defaulting to false. clearRemind writes false to that same key, and getAction
 * returns "event_new_remind".
 */
package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.widget.DrawerMenuItem;

public class EventMenuItem extends RemindMenuItemBase {

    public EventMenuItem(Context context, DrawerMenuItem menuItem) {
        super(context, menuItem);

    }

    @Override
    boolean hasNewRemind(DrawerMenuItem tag) {
        return PreferenceUtils.getInstance().getBoolean("event_new_remind-" + UserSession.getInstance().getUid(), false);
    }

    @Override
    String getAction() {
        return "event_new_remind";
    }

    @Override
    void clearRemind() {
        PreferenceUtils.getInstance().put("event_new_remind-" + UserSession.getInstance().getUid(), false);
    }
}
