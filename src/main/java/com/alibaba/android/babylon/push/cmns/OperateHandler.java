/*
 * Shows a notification for operational pushes. notify returns without posting on MIUI or EMUI
 * ROMs. Otherwise it takes an optional headline and context.desc as ticker and text, and posts an
 * intent opening the main tab on the chat category. handlerBiz does nothing. Any failure in notify
 * is swallowed without logging.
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

import unnamed.RomDetector;

public class OperateHandler extends PushHandler {

	public OperateHandler(Context context) {
		super(context);
	}

	@Override
	public String getTickerTitle() {
		return this.tickerTitle;
	}

	@Override
	public void notify(Map<String, Object> params) {


        try {

            //miui或emui手机直接返回
            if(RomDetector.isMiui() || RomDetector.isEmui()){
                return;
            }



			JSONObject jo = (JSONObject) params.get("object");
			String headline = "";
			if (jo.has("headline")) {
				headline = jo.optString("headline");
			}

			// A missing "context" object or "desc" key throws, and so does a non-String desc
			// through the cast. In each case no notification is posted.
			this.tickerTitle = (String) jo.getJSONObject("context").get("desc");
			String action = "com.alibaba.android.selrovel.newmaintab";
			Intent intent = new Intent(action);
			intent.putExtra("menu_category", ActionBarTabCategory.CHAT.getId());
			// Request code 0 with FLAG_UPDATE_CURRENT means a later operational push updates the
			// extras of the same pending intent.
			PendingIntent pit = PendingIntent.getActivity(this.context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notify(pit, NotificationType.SYSTEM_NOTIFICATION_ID, TextUtils.isEmpty(headline) ? "点点虫"
					: headline, tickerTitle, "", null);
		} catch (Throwable t) {
		}

	}

    @Override
    public void handlerBiz(Map<String, Object> params){
    }

}
