package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.widget.DrawerMenuItem;

/**
 * The moments item of the drawer: the remind is the per-user flag "moment_new_remind-" + uid
 * that the remind push sets, announced by the "moment_new_remind" broadcast.
 */
public class MomentRemindMenuItem extends RemindMenuItemBase {

    public MomentRemindMenuItem(Context context, DrawerMenuItem menuItem) {
        super(context, menuItem);
    }

    @Override
    boolean hasNewRemind(DrawerMenuItem tag) {
        return PreferenceUtils.getInstance().getBoolean("moment_new_remind-" + UserSession.getInstance().getUid(), false);
    }

    @Override
    String getAction() {
        return "moment_new_remind";
    }

    @Override
    void clearRemind() {
        PreferenceUtils.getInstance().put("moment_new_remind-" + UserSession.getInstance().getUid(), false);
    }
}
