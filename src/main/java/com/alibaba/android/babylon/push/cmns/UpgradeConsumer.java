/*
 * Chooses the upgrade handler by the payload's "type" field and gives it the whole payload under
 * "object" in both maps. A missing "type" throws a JSONException, which is swallowed, and then
 * nothing is dispatched.
 */
package com.alibaba.android.babylon.push.cmns;

import android.content.Context;

import com.alibaba.android.babylon.push.handler.AbstractConsumer;
import com.alibaba.android.babylon.push.handler.HandlerFactory;
import com.selrovel.sdk.android.common.MapTool;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeConsumer extends AbstractConsumer{

	public UpgradeConsumer(Context context) {
		super(context);
	}
	public UpgradeConsumer(Context context, JSONObject jsonObject) {
		super(context,jsonObject);
	}

	@Override
	public void handler() {
		try {
			String type = jsonObject.getString("type");
			HandlerFactory.getInstance(context).getUpgradeHandler(type).handler(
					MapTool.create().put("object", jsonObject).value(),
					MapTool.create().put("object", jsonObject).value());
		} catch (JSONException e) {

		}
	}
}
