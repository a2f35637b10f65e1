/*
 * Drawer menu item whose remind state is a per-user boolean preference keyed
 * "contact_new_remind_in_drawer_menu-" plus the user id, defaulting to false. clearRemind writes
 * false to that key, and getAction returns the new-friends action string.
 */
package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.widget.DrawerMenuItem;

public class NewFriendMenuItem extends RemindMenuItemBase {

    public NewFriendMenuItem(Context context, DrawerMenuItem menuItem) {
        super(context, menuItem);
    }

    @Override
    boolean hasNewRemind(DrawerMenuItem tag) {
        return PreferenceUtils.getInstance().getBoolean("contact_new_remind_in_drawer_menu-" + UserSession.getInstance().getUid(), false);
    }

    @Override
    String getAction() {
        return "com.selrovel.android.new.friends";
    }

    @Override
    void clearRemind() {
        PreferenceUtils.getInstance().put("contact_new_remind_in_drawer_menu-" + UserSession.getInstance().getUid(), false);
    }
}
