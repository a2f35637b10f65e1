/*
 * Records a remind for post or event notices and then acknowledges the lpnid. POST and
 * POST_EMOTION give a dynamic remind, the moment and drawer flags and a "moment_new_remind"
 * broadcast. The four event values give an event remind, event flags and an "event_new_remind"
 * broadcast. A noticeFrom starting with the EVENT_DEPUTY value only merges an event remind. Any
 * other value caches nothing but is still acknowledged. notify is empty, so no notification is
 * shown.
 */
package com.alibaba.android.babylon.push.cmns;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.babylon.push.common.NoticeAndRemindTypeEnum;
import com.alibaba.android.babylon.push.common.RemindTypeEnum;
import com.alibaba.android.babylon.push.handler.PushHandler;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.http.Callback;

import java.util.Map;

import org.json.JSONObject;

import unnamed.SelrovelApiCallback;
import unnamed.Logger2;
import unnamed.PreferenceUtils;
import unnamed.RemindCache;
import unnamed.RemindFlags;
import unnamed.RemindModel;

public class RemindHandler extends PushHandler {

	public RemindHandler(Context context) {
		super(context);
	}

	@Override
	public String getTickerTitle() {
		return "";
	}

	@Override
	public void notify(Map<String, Object> params) {

	}

	@Override
	public void handlerBiz(Map<String, Object> params) {

		try {

			JSONObject jo = (JSONObject) params.get("object");
			// A missing "noticeFrom" or "avatar" skips everything, including the
			// acknowledgement.
			String noticeFrom = jo.getString("noticeFrom");
			String avatarUrl = jo.getString("avatar");

			// The model is built once with count 1 and the sender's avatar. Each branch only sets
			// its remind type before merging.
			RemindModel remindModel = RemindModel.create();
			remindModel.setUserId(this.getCurrentUid());
			remindModel.setRemindCount(1);
			remindModel.setLastUserAvatar(avatarUrl);

			if (NoticeAndRemindTypeEnum.POST_EMOTION.getValue().equals(noticeFrom)
					|| NoticeAndRemindTypeEnum.POST.getValue().equals(noticeFrom)) {
				remindModel.setRemindType(RemindTypeEnum.DYNAMIC.getValue());
				RemindCache.merge(this.context, remindModel, true, true);
				PreferenceUtils
                        .getInstance()
						.getEditor()
						.putBoolean("moment_new_remind-" + this.getCurrentUid(),
								true)
						.putInt("has_any_remind_in_drawer_menu-" + this.getCurrentUid(),
								RemindFlags.withDiscoverFlag(true)).commit();

				// 通知Tab改变
				Intent momentIntent = new Intent(
						"moment_new_remind");
				this.context.sendBroadcast(momentIntent);
			} else if (NoticeAndRemindTypeEnum.EVENT_EMOTION.getValue().equals(noticeFrom)
					|| NoticeAndRemindTypeEnum.EVENT_INVITE.getValue().equals(noticeFrom)
					|| NoticeAndRemindTypeEnum.EVENT_APPLY.getValue().equals(noticeFrom)
					|| NoticeAndRemindTypeEnum.EVENT.getValue().equals(noticeFrom)) {

				remindModel.setRemindType(RemindTypeEnum.EVENT.getValue());
				RemindCache.merge(this.context, remindModel, true, true);

				PreferenceUtils.getInstance().getEditor().putBoolean(
						"event_new_remind-" + this.getCurrentUid(), true).putInt(
						"has_any_remind_in_drawer_menu-" + this.getCurrentUid(),
						RemindFlags.withEventFlag(true)).commit();

				// 通知Tab改变
				Intent eventIntent = new Intent(
						"event_new_remind");
				this.context.sendBroadcast(eventIntent);
			} else if (!TextUtils.isEmpty(noticeFrom)
                    && noticeFrom.startsWith(NoticeAndRemindTypeEnum.EVENT_DEPUTY.getValue())) {
				remindModel.setRemindType(RemindTypeEnum.EVENT.getValue());
				RemindCache.merge(this.context, remindModel, true, true);
			}

			// Runs after whichever branch matched, so unmatched noticeFrom values are acknowledged
			// too.
			this.updateNoticeStatus((String) params.get("lpnid"));
		}

		catch (Throwable t) {
			Logger2.error("RemindHandler", "failed to handle remind push", t);
		}
	}

	/**
	 * The callback only logs success. The method is synchronized on this handler instance.
	 */
	private synchronized void updateNoticeStatus(String lpnid) {
		Selrovel.getInternalService().lpnReceived(lpnid, new SelrovelApiCallback<Callback.Void>() {
			public void onSuccess(Callback.Void r) {
				Logger2.debug("RemindHandler", "reset success");
			}
		});
	}

}
