/*
 * Handles system-notice pushes in two stages. handlerBiz records a post or event remind (remind
 * cache, per-user preference flags, tab broadcast), saves the raw notice JSON for the current
 * user, and only then acknowledges the lpnid. notify replaces the current system notification with
 * a new one. Its title is the headline, with a fixed fallback, and its text comes from getTitle,
 * built from the cached remind count. Tapping it opens an intent resolved from a string resource
 * for the remind type. getTitle also stores the raw title in tickerTitle, so getTickerTitle
 * returns whatever the last notify call left there.
 */
package com.alibaba.android.babylon.push.cmns;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.model.SystemNotificationModel;
import com.alibaba.android.babylon.push.common.NoticeAndRemindTypeEnum;
import com.alibaba.android.babylon.push.common.NotificationManage;
import com.alibaba.android.babylon.push.common.NotificationType;
import com.alibaba.android.babylon.push.common.RemindTypeEnum;
import com.alibaba.android.babylon.push.handler.PushHandler;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.http.Callback;

import java.util.Map;

import org.json.JSONObject;

import unnamed.SelrovelApiCallback;
import unnamed.Logger2;
import unnamed.PendingIntentCallback;
import unnamed.PreferenceUtils;
import unnamed.RemindCache;
import unnamed.RemindFlags;
import unnamed.RemindModel;
import unnamed.SystemNotificationCache;
import unnamed.UriRouter;

public class NotifationHandler extends PushHandler {

	public NotifationHandler(Context context) {
		super(context);
	}

	@Override
	public String getTickerTitle() {
		return this.tickerTitle;
	}

	@Override
	public void notify(Map<String, Object> params) {

		// Cancels the notification with the system id before posting a new one under the same id.
		NotificationManage.getInstance(this.context).cancel(NotificationType.SYSTEM_NOTIFICATION_ID);

		String headline = (String) params.get("headline");
		String noticeFrom = ((JSONObject) params.get("object")).optString("noticeFrom");

		// Defaults to the dynamic remind type. Only a noticeFrom equal to the EVENT value switches
		// it, and optString gives "" for a missing key, so a missing noticeFrom stays dynamic.
		String remindType = RemindTypeEnum.DYNAMIC.getValue();
		if (NoticeAndRemindTypeEnum.EVENT.getValue().equals(noticeFrom)) {
			remindType = RemindTypeEnum.EVENT.getValue();
		}

		PendingIntent pit = this.getPendingIntent(remindType);
		// An empty or null headline uses the fixed fallback title.
		notify(pit, NotificationType.SYSTEM_NOTIFICATION_ID, TextUtils.isEmpty(headline) ? "点点虫"
				: headline, this.getTitle(params, remindType), null, null);
	}

	private String getTitle(Map<String, Object> params, String remindType) {
		String title = (String) params.get("title");

		// The count is read from RemindCache for the current user and the chosen remind type.
		int count = RemindCache.getRemindCount(context, this.getCurrentUid(), remindType);

		this.tickerTitle = title;

		StringBuilder tbuilder = new StringBuilder();
        // With a count of 0 or 1, the raw "title" is returned unchanged and may be null. Above 1,
        // a summary replaces it, chosen by comparing remindType with NoticeAndRemindTypeEnum
        // values. For example, count 3 with no match gives the generic message containing 3.
        if (count > 1) {
            if (NoticeAndRemindTypeEnum.EVENT.getValue().equals(remindType)) {
                tbuilder.append("你").append("收到").append(count).append("条扎堆的新消息，去看看");
                title = tbuilder.toString();
            } else if (NoticeAndRemindTypeEnum.POST.getValue().equals(remindType)) {
                tbuilder.append("你").append("收到").append(count).append("条动态的新消息，去看看");
                title = tbuilder.toString();
            } else {
                tbuilder.append("你").append("收到").append(count).append("条新的消息，去看看");
                title = tbuilder.toString();
            }
        }
		return title;
	}

	private PendingIntent getPendingIntent(String remindType) {
		String action = this.context.getString(R.string.wm);

		Intent intent = UriRouter.resolveIntent(this.context, action, PendingIntentCallback
				.create(remindType));

		// FLAG_UPDATE_CURRENT with the system id as request code makes an existing matching
		// PendingIntent take this intent's extras instead of a new one being created.
		PendingIntent pit = PendingIntent.getActivity(this.context,
				NotificationType.SYSTEM_NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		return pit;
	}

	/**
	 * NOTIFICATION_TYPE_KEY is 1 only for the EVENT value and 2 for anything else, including null.
	 */
	public static void configureIntent(String noticeAndRemindTypeEnum, Intent intent) {
		intent.putExtra("isRecent", true);
		intent.putExtra("NOTIFICATION_TYPE_KEY", NoticeAndRemindTypeEnum.EVENT.getValue().equals(
				noticeAndRemindTypeEnum) ? 1 : 2);
	}

	@Override
	public void handlerBiz(Map<String, Object> params) {

		try {

			JSONObject jo = (JSONObject) params.get("object");
			// "noticeFrom" and "avatar" are required. If either is missing, the catch logs the error
			// and skips the remind, the notice save and the acknowledgement.
			String noticeFrom = jo.getString("noticeFrom");
			String avatarUrl = jo.getString("avatar");

			// Only post and event notices touch the remind cache and flags. Any other noticeFrom
			// skips to the save and the acknowledgement.
			if (NoticeAndRemindTypeEnum.POST.getValue().equals(noticeFrom)) {
				RemindModel remindModel = RemindModel.create();
				remindModel.setUserId(this.getCurrentUid());
				remindModel.setRemindCount(1);
				remindModel.setLastUserAvatar(avatarUrl);
				remindModel.setRemindType(RemindTypeEnum.DYNAMIC.getValue());

				RemindCache.merge(this.context, remindModel, true, true);

				PreferenceUtils pu = PreferenceUtils.getInstance();

				// commit writes synchronously, so the flags are on disk before the tab broadcast
				// goes out.
				pu.getEditor().putBoolean("moment_new_remind-" + this.getCurrentUid(),
						true).putInt("has_any_remind_in_drawer_menu-" + this.getCurrentUid(),
						RemindFlags.withDiscoverFlag(true)).commit();

				//通知Tab改变
				Intent momentIntent = new Intent(
						"moment_new_remind");
				this.context.sendBroadcast(momentIntent);
			} else if (NoticeAndRemindTypeEnum.EVENT.getValue().equals(noticeFrom)) {
				RemindModel remindModel = RemindModel.create();
				remindModel.setUserId(this.getCurrentUid());
				remindModel.setRemindCount(1);
				remindModel.setLastUserAvatar(avatarUrl);
				remindModel.setRemindType(RemindTypeEnum.EVENT.getValue());

				RemindCache.merge(this.context, remindModel, true, true);

				PreferenceUtils pu = PreferenceUtils.getInstance();

				pu.getEditor().putBoolean("event_new_remind-" + this.getCurrentUid(),
						true).putInt("has_any_remind_in_drawer_menu-" + this.getCurrentUid(),
						RemindFlags.withEventFlag(true)).commit();

				//通知Tab改变
				Intent eventIntent = new Intent(
						"event_new_remind");
				this.context.sendBroadcast(eventIntent);
			}

			// Every notice that got this far is saved, whatever its noticeFrom, as the JSON string
			// for the current uid.
			SystemNotificationModel systemNotificationModel = new SystemNotificationModel(this.getCurrentUid(), jo.toString());
			SystemNotificationCache.save(this.context, systemNotificationModel);

			String lpnid = (String) params.get("lpnid");
			// The acknowledgement is last, so it is only sent after the save succeeds.
			this.updateNoticeStatus(lpnid);

		} catch (Throwable t) {
			Logger2.error("NotifationHandler", "handlerBiz failed", t);
		}

	}

	private synchronized void updateNoticeStatus(String lpnid) {
		Selrovel.getInternalService().lpnReceived(lpnid, new SelrovelApiCallback<Callback.Void>() {
			public void onSuccess(Callback.Void r) {
				Logger2.debug("IMHandler", "reset success");
			}
		});
	}

	@Override
	public boolean checkSwtich() {
		return super.checkSwtich();
	}

}
