/*
 * Handles a friend-confirmation push. It reads the friend's "id" from the payload and schedules
 * two writes on the database-write pool: the contact relation is set to "friend" and the friend
 * record is saved for the current session user. It then broadcasts a confirm intent. notify is
 * empty and getTickerTitle returns an empty string, so handlerBiz does all the work.
 */
package com.alibaba.android.babylon.push.cmns;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.babylon.push.handler.PushHandler;
import com.alibaba.fastjson.JSONArray;

import java.util.Map;

import org.json.JSONObject;

import unnamed.UserSession;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.FriendContactDao;
import unnamed.Logger2;
import unnamed.PhoneContactManager;
import unnamed.ThreadPools;
import unnamed.CommandRequest;

public class FriendsConfimHandler extends PushHandler {
	public FriendsConfimHandler(Context context) {
		super(context);
	}
	
	@Override
	public String getTickerTitle() {
		return "";
	}
	
	@Override
	public void notify(Map<String, Object> notify) {
	}
	
	@Override
	public void handlerBiz(Map<String, Object> biz) {
        // The intent is built before the try, so the broadcast at the end still goes out when
        // parsing fails. In that case it carries only the friends_confim extra, without uid.
        Intent broadCastIntent = new Intent("com.selrovel.android.friends.confim");
        try {
            final JSONObject jsonObj = (JSONObject)biz.get("object");
            final String uid = jsonObj.getString("id");
            broadCastIntent.putExtra("uid", uid);

            // The database work runs off the caller's thread. The UI refresh command is sent only
            // after both writes succeed, and a failure there is logged, not rethrown.
            ThreadPools.getDbWritePool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        PhoneContactManager.updateRelationByFid(context, UserSession.getInstance().getUid(), uid, "friend");
                        FriendContactDao.saveFriend(UserSession.getInstance().getUid(),
                                JSONArray.parseObject(jsonObj.toString()));
                        MessageSender.send(MainHandler.getInstance(), new CommandRequest("update_ui_for_friend_sync", null));
                    } catch (Exception e) {
                        Logger2.warn("FriendsConfimHandler", e.getMessage());
                    }
                }
            });

            notifyLpn(jsonObj);
        } catch (Exception e) {
            Logger2.warn("FriendsConfimHandler", e.getMessage());
        }
        broadCastIntent.putExtra("friends_confim", "Y");
        context.sendBroadcast(broadCastIntent);
	}
}
