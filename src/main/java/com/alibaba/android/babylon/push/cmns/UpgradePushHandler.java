/*
 * Posts a new-version notification: it cancels the current system notification, then posts one
 * whose pending intent starts an activity for a custom action with the version extras. The title
 * is the payload headline or a fixed default, and the text is tips, which is also the ticker
 * title. Any failure is swallowed.
 */
package com.alibaba.android.babylon.push.cmns;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.babylon.push.common.NotificationManage;
import com.alibaba.android.babylon.push.common.NotificationType;
import com.alibaba.android.babylon.push.handler.PushHandler;

import java.util.Map;

import org.json.JSONObject;

public class UpgradePushHandler extends PushHandler {

	/**
	 * Shared by getTickerTitle and the notification text.
	 */
	String tips = "有新的版本升级";
	public UpgradePushHandler(Context context) {
		super(context);

	}

	@Override
	public String getTickerTitle() {
		return tips;
	}

	@Override
	public void notify(Map<String, Object> notify) {
		try {
			JSONObject jo = (JSONObject)notify.get("object");
			String headline = "";
			// headline is optional and is read before jo is replaced by the nested context object.
			if(jo.has("headline")){
				headline = jo.getString("headline");
			}
			jo = jo.getJSONObject("context");
			String versionName = (String)jo.get("verName");
			String versionDesc = (String)jo.get("verDesc");
			String downloadUrl = (String)jo.get("appDownloadUrl");
			// Cancels before posting under the same id, the id that StoryPraiseHandler also uses.
			NotificationManage.getInstance(this.context).cancel(NotificationType.SYSTEM_NOTIFICATION_ID);
			Intent i = new Intent("com.alibaba.android.selrovel.newversion");
			i.putExtra("versionName", versionName);
			i.putExtra("versionDesc", versionDesc);
			i.putExtra("downloadUrl", downloadUrl);
			// Request code 0 with FLAG_UPDATE_CURRENT: a later upgrade push reuses the same
			// pending intent, with its extras refreshed to the newest version.
			PendingIntent intent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
			notify(intent, NotificationType.SYSTEM_NOTIFICATION_ID,
					TextUtils.isEmpty(headline)?"点点虫":headline,tips, "", null);
		} catch (Throwable e) {
			
		}		
	}

	@Override
	public void handlerBiz(Map<String, Object> biz) {
		
	}
}
