/*
 * Handles a new-friend push. handlerBiz first acknowledges the push id through the internal
 * service. It then queues a task on the async pool that moves the sender to the front of the
 * cached friend-request list, stores the list size and a drawer-menu flag in preferences under the
 * current user's uid, and broadcasts the count with the sender's uid. notify is empty, so this
 * class posts no system notification.
 */
package com.alibaba.android.babylon.push.cmns;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.android.babylon.push.handler.PushHandler;
import com.selrovel.openapi.model.FriendNotificationVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.http.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import unnamed.DisplayUtils;
import unnamed.SelrovelApiCallback;
import unnamed.SelrovelCacheHelper;
import unnamed.Logger2;
import unnamed.PreferenceUtils;
import unnamed.ThreadPools;
import unnamed.UserSession;

public class NewFriendsHandler extends PushHandler {

	public static List<String> newFriendsNotifyTags = new ArrayList<String>();

	public NewFriendsHandler(Context context) {
		super(context);
	}

	@Override
	public void notify(Map<String, Object> notify) {

	}

	@Override
	public String getTickerTitle() {
		return this.tickerTitle;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void handlerBiz(Map<String, Object> params) {

		final JSONObject jsonObject = (JSONObject) params.get("object");
		final String lpnid = (String) params.get("lpnid");

		// The acknowledgement goes out before the async work, so it is sent even when storing the
		// request later fails.
		this.updateNoticeStatus(lpnid);

		// 执行存储工作
		ThreadPools.getAsyncPool().execute(new Runnable() {
			public void run() {
				Integer totalFriendsCount = 0;
				List<FriendNotificationVO> ls = null;
				String uid = null;
				try {
					// A null cache result starts a fresh list, so the first request gives a count
					// of 1.
					ls = SelrovelCacheHelper.getInstance().getFriendRequests();
					if (ls == null) {
						ls = new ArrayList<FriendNotificationVO>(100);
					}

					// Only a list of more than 100 entries stops the task, with no preference
					// write or broadcast. A list of exactly 100 is still processed and can grow to
					// 101, and every later push then returns here.
					if (ls.size() > 100) {
						return;
					}

					JSONObject jb = jsonObject.getJSONObject("resource");
					uid = jsonObject.getString("resourceItem");

					// An existing entry with the sender's id is removed so it reappears once, at
					// the front. For example, [A, B, C] with uid B removes index 1, and the add
					// below gives [B, A, C].
					int count = 0;
					for (FriendNotificationVO l : ls) {
						if (uid.equals(l.getId())) {
							ls.remove(count);
							// Breaking right after the removal stops the enhanced-for loop from
							// iterating further over the list it just changed.
							break;
						}
						count++;
					}

					// avatar, name and pinyin are required. A missing key throws, and the catch
					// returns before anything is saved or broadcast.
					String userAvatar = jb.getString("avatar");
					String userName = jb.getString("name");
					String userPinyin = jb.getString("pinyin");
					String remark = "";
					if (!jb.isNull("remark")) {
						remark = jb.getString("remark");
					}
					String type = "";
					// remark and type are optional. type is only set on the model when it is
					// non-empty.
					if (!jb.isNull("type")) {
						type = jb.getString("type");
					}

					FriendNotificationVO friendVO = new FriendNotificationVO();
					friendVO.setId(uid);
					friendVO.setAvatar(userAvatar);
					friendVO.setName(userName);
					friendVO.setPinyin(userPinyin);
					friendVO.setRemark(remark);
					if (!TextUtils.isEmpty(type)) {
						friendVO.setType(type);
					}

					// Index 0 keeps the newest request first.
					ls.add(0, friendVO);
					SelrovelCacheHelper.getInstance().saveFriendRequests(ls);
					totalFriendsCount = ls.size();
				} catch (Exception e) {
					Logger2.debug("NewFriendsHandler", "failed to store friend request: " + e);
					return;
				}

				// 存储new friends request count
				SharedPreferences.Editor editor = PreferenceUtils.getInstance().getPreferences().edit();
				// Both keys are suffixed with the current uid, so each account keeps its own count
				// and drawer flag.
				editor.putInt("new_friends_request_count-" + UserSession.getInstance().getUid(),
						totalFriendsCount);
				editor.putBoolean("contact_new_remind_in_drawer_menu-" + UserSession.getInstance().getUid(), true);
				// apply writes asynchronously and exists only from Gingerbread on. Older platforms
				// fall back to the blocking commit.
				if (DisplayUtils.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
					editor.apply();
				} else {
					editor.commit();
				}

				// 广播
				Intent intent = new Intent("com.selrovel.android.new.friends");
				intent.putExtra("friends_count", totalFriendsCount);
				intent.putExtra("uid", uid);
				context.sendBroadcast(intent);
			}
		});
	}

	/**
	 * The success callback only logs. The method is synchronized on this handler instance.
	 */
	private synchronized void updateNoticeStatus(String lpnid) {
		Selrovel.getInternalService().lpnReceived(lpnid, new SelrovelApiCallback<Callback.Void>() {
			public void onSuccess(Callback.Void r) {
				Logger2.debug("IMHandler", "reset success");
			}
		});
	}
}
