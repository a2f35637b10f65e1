/*
 * Handles a friend-request push. It first reports the push id as received, then merges the pushed
 * requests into the cached request list on a background pool. It stores the list size as a
 * per-user count and broadcasts that count. The ticker title comes from the base class, and notify
 * does nothing.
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

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.DisplayUtils;
import unnamed.SelrovelApiCallback;
import unnamed.SelrovelCacheHelper;
import unnamed.Logger2;
import unnamed.PreferenceUtils;
import unnamed.ThreadPools;
import unnamed.UserSession;

public class ContactFriendsHandler extends PushHandler {
	
	public ContactFriendsHandler(Context context) {
		super(context);
	}

	@Override
	public void notify(Map<String, Object> map) {

	}

	@Override
	public String getTickerTitle() {
		return tickerTitle;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void handlerBiz(final Map<String, Object> map) {

		final JSONObject jsonObject = (JSONObject) map.get("object");
		// The received report is sent before any parsing and whatever the parsing outcome, so it
		// runs even for a payload that later fails.
		updateNoticeStatus((String) map.get("lpnid"));
		ThreadPools.getAsyncPool().execute(new Runnable() {
			@Override
			public void run() {
				Integer count = 0;
				List<FriendNotificationVO> data = SelrovelCacheHelper
						.getInstance().getFriendRequests();
				if (data == null) {
					data = new ArrayList<FriendNotificationVO>(100);
				}
				// The cache is updated only while it holds at most 100 entries. A larger list
				// makes the whole push a no-op: no save, no count and no broadcast. The additions
				// themselves are not capped, so one push can take the list past 100.
				if (data.size() <= 100) {
					try {
						JSONArray array = jsonObject.getJSONArray("values");
						JSONObject json;
						for (int i = 0; i < array.length(); i++) {
							json = (JSONObject) array.get(i);
							String uId = json.getString("uid");

							// Removes an earlier entry with the same id before the new one is
							// added, so a repeated sender moves to the front instead of appearing
							// twice. For example, cache [B, A] plus a push for A gives [A, B].
							int removeIndex = 0;
							for (FriendNotificationVO friendNotificationItem : data) {
								if (uId.equals(friendNotificationItem.getId())) {
									data.remove(removeIndex);
									break;
								}
								removeIndex++;
							}

							String avatar = json.getString("avatar");
							String name = json.getString("name");
							String pinyin = json.getString("pinyin");
							String remark = "";
							// isNull is true for both a missing key and a JSON null, so either
							// case leaves remark as "". The same holds for type below.
							if (!json.isNull("remark")) {
								remark = json.getString("remark");
							}
							String type = "";
							if (!json.isNull("type")) {
								type = json.getString("type");
							}

							FriendNotificationVO item = new FriendNotificationVO();
							item.setId(uId);
							item.setAvatar(avatar);
							item.setName(name);
							item.setPinyin(pinyin);
							item.setRemark(remark);
							if (!TextUtils.isEmpty(type)) {
								item.setType(type);
							}
							// Each item is inserted at index 0, so within one push the later array
							// entries end up first. For example, values [X, Y] on an empty cache
							// give [Y, X].
							data.add(0, item);
						}

						SelrovelCacheHelper.getInstance().saveFriendRequests(
								data);
						count = data.size();
					} catch (Exception e) {
						return;
					}

					SharedPreferences.Editor edit = PreferenceUtils
							.getInstance().getPreferences().edit();
					// The key carries the session uid, so each account keeps its own count.
					edit.putInt(
							"new_friends_request_count-"
									+ UserSession.getInstance().getUid(),
							count);
					// apply writes asynchronously and is used from GINGERBREAD on. Older levels
					// fall back to the blocking commit.
					if (DisplayUtils
							.isApiLevelAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
						edit.apply();
					} else {
						edit.commit();
					}
					Intent broadcase = new Intent(
							"com.selrovel.android.new.friends");
					// The extra holds the total list size after merging, not the number of
					// requests in this push.
					broadcase.putExtra("friends_count", count);
					context.sendBroadcast(broadcase);
				}

			}
		});

	}

	/**
	 * Only success is logged. Failures are left to the default callback behaviour.
	 */
	private synchronized void updateNoticeStatus(String lpnId) {
		Selrovel.getInternalService().lpnReceived(lpnId,
				new SelrovelApiCallback<Callback.Void>() {
					@Override
					public void onSuccess(Callback.Void result) {
						Logger2.debug("IMHandler", "reset success");
					}
				});
	}

}
