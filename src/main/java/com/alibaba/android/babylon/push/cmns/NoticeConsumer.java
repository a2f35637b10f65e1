/*
 * Parses a notice push and dispatches it to the handler HandlerFactory returns for its "type". The
 * handler gets two maps. The first holds count, alert under "title", headline and the raw JSON.
 * The second holds count, the raw JSON, resourceType and lpnid. Fields are read before dispatch,
 * so a JSONException is logged and nothing is dispatched.
 */
package com.alibaba.android.babylon.push.cmns;

import android.content.Context;

import com.alibaba.android.babylon.push.handler.AbstractConsumer;
import com.alibaba.android.babylon.push.handler.HandlerFactory;
import com.selrovel.sdk.android.common.MapTool;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger2;

public class NoticeConsumer extends AbstractConsumer {

	private static final String TAG = "NoticeConsumer";

	public NoticeConsumer(Context context, JSONObject jsonObject) {
		super(context, jsonObject);
	}

	public NoticeConsumer(Context context) {
		super(context);
	}

	private static final String NOTIFY_TYPE = "type";
	private static final String NOTIFY_COUNT = "count";
	private static final String ALERT = "alert";
	private static final String HEADLINE = "headline";
	private static final String LPNID = "lpnId";
	private static final String RESOURCE_TYPE = "resourceType";

	@Override
	public void handler() {
		try {
			// type, lpnId and count are required. alert and headline default to "", and
			// resourceType defaults to null.
			String type = this.jsonObject.getString(NOTIFY_TYPE);
			String alert = "";
			if (!this.jsonObject.isNull(ALERT)) {
				alert = this.jsonObject.getString(ALERT);
			}
			String headline = "";
			if (!this.jsonObject.isNull(HEADLINE)) {
				headline = this.jsonObject.getString(HEADLINE);
			}

			String lpnid = this.jsonObject.getString(LPNID);
			// resourceType stays null rather than "" when absent, so the receiving handler sees a
			// null value under that key.
			String resourceType = null;
			if (!this.jsonObject.isNull(RESOURCE_TYPE)) {
				resourceType = this.jsonObject.getString(RESOURCE_TYPE);
			}

			int count = this.jsonObject.getInt(NOTIFY_COUNT);

			// The same jsonObject instance goes into both maps.
			HandlerFactory.getInstance(this.context).getNotifaction(type).handler(
					MapTool.create().put(NOTIFY_COUNT, count).put("title", alert).put("headline", headline)
							.put("object", this.jsonObject).value(),
					MapTool.create().put(NOTIFY_COUNT, count).put("object", this.jsonObject).put(RESOURCE_TYPE,
							resourceType).put("lpnid", lpnid).value());

		} catch (JSONException e) {
			Logger2.info(TAG, e.getMessage(), e);
		}

	}
}
