/*
 * Handles a friend-update push. On the database-write pool it applies partial updates, for the
 * current session's user, to the friends listed under "values". It then asks the main handler to
 * refresh the friend UI. notify is empty, so handlerBiz does all the work.
 */
package com.alibaba.android.babylon.push.cmns;

import android.content.Context;

import com.alibaba.android.babylon.push.handler.PushHandler;
import com.alibaba.fastjson.JSONArray;

import java.util.Map;

import org.json.JSONObject;

import unnamed.UserSession;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.FriendContactDao;
import unnamed.Logger2;
import unnamed.ThreadPools;
import unnamed.CommandRequest;

public class FriendsUpdateHandler extends PushHandler {
	public FriendsUpdateHandler(Context context) {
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
        try {
            final JSONObject jsonInfo = (JSONObject) biz.get("object");
            // The org.json payload is re-parsed with fastjson for the DAO. A failure inside the
            // task is only logged, and notifyLpn runs without waiting for the update.
            ThreadPools.getDbWritePool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        FriendContactDao.partialUpdateFriends(UserSession.getInstance().getUid(),
                                JSONArray.parseObject(jsonInfo.toString()).getJSONArray("values"));
                        MessageSender.send(MainHandler.getInstance(), new CommandRequest("update_ui_for_friend_sync", null));
                    }catch (Exception e) {
                        Logger2.warn("FriendsUpdateHandler", e.getMessage());
                    }
                }
            });

            notifyLpn(jsonInfo);
        } catch (Exception e) {
            Logger2.warn("FriendsUpdateHandler", e.getMessage());
        }
	}
}
