/*
 * Shows a system notification for a glue-alert push. The payload's "alert" text is the body and
 * its optional "headline" is the title, with a fixed default when the headline is empty. Tapping
 * the notification opens the main-tab activity on the chat category. handlerBiz is empty.
 */
package com.alibaba.android.babylon.push.cmns;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.babylon.biz.home.ActionBarTabCategory;
import com.alibaba.android.babylon.push.common.NotificationType;
import com.alibaba.android.babylon.push.handler.PushHandler;

import java.util.Map;

import org.json.JSONObject;

public class FriendsGlueAlertHandler extends PushHandler {

	public FriendsGlueAlertHandler(Context context) {
		super(context);
	}
	
	/**
	 * One static intent is shared by every instance, and the static block sets the chat-tab extra
	 * once, before any instance can wrap it.
	 */
	private static final Intent FriendIntent = new Intent("com.alibaba.android.selrovel.newmaintab");
    static {
    	FriendIntent.putExtra("menu_category",
    			ActionBarTabCategory.CHAT.getId());
    }

	@Override
	public String getTickerTitle() {
		return "";
	}

	@Override
	public void notify(Map<String, Object> notify) {
        try {
            // With the fixed AUTO_ADDED_FRIEND_NOTIFICATION_ID request code and
            // FLAG_UPDATE_CURRENT, each alert reuses the same pending intent and updates its
            // extras.
            PendingIntent intent = PendingIntent.getActivity(context,
            		NotificationType.AUTO_ADDED_FRIEND_NOTIFICATION_ID, FriendIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            JSONObject obj = (JSONObject)notify.get("object");
            String headline = "";
            if (obj.has("headline")) {
            	headline = obj.getString("headline");
            }
            // Unlike headline, "alert" is required. getString throws when it is missing, and the
            // catch then skips both the notification and notifyLpn.
            String subTitle = obj.getString("alert");
            
            notify(intent, 
            		NotificationType.AUTO_ADDED_FRIEND_NOTIFICATION_ID
            		, TextUtils.isEmpty(headline) ? "点点虫" : headline
            		, subTitle
            		, true
            		, ""
            		, null);
            
            notifyLpn(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	public void handlerBiz(Map<String, Object> biz) {
	}
}
