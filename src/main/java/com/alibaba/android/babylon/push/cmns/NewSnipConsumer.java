/*
 * Reacts to a new snip push by setting the story-tab remind flag and the current user's
 * drawer-menu remind value in preferences. It then sends a "story_snip_update" command with no
 * payload to the main handler. Any exception is logged and swallowed, so later steps are skipped
 * once one fails.
 */
package com.alibaba.android.babylon.push.cmns;

import android.content.Context;

import com.alibaba.android.babylon.push.handler.AbstractConsumer;

import unnamed.CommandRequest;
import unnamed.Logger2;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.PreferenceUtils;
import unnamed.RemindFlags;
import unnamed.UserSession;

/**
 * 收到新的Snip消息，改变Snip Tab的去红点图片状态
 */
public class NewSnipConsumer extends AbstractConsumer {

    public NewSnipConsumer(Context context) {
        super(context);
    }

    @Override
    public void handler() {
        try {
            PreferenceUtils.getInstance().put("main_tab_story_remind", Boolean.valueOf(true));
            // The key carries the current uid, so the drawer remind is stored per account.
            PreferenceUtils.getInstance().put("has_any_remind_in_drawer_menu-" + UserSession.getInstance().getUid(), RemindFlags.withFriendFlag(true));
            CommandRequest commandRequest = new CommandRequest("story_snip_update", null);
            MessageSender.send(MainHandler.getInstance(), commandRequest);
        } catch (Exception ex) {
            Logger2.error("NewSnipConsumer", "handler new snip push ex" + ex.getMessage());
        }
    }

}
