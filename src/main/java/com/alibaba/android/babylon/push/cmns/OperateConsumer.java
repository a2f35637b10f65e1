/*
 * Dispatches an operational push to the handler that HandlerFactory.getOperateHandler returns for
 * its "type", with the raw JSON under "object" in both maps. A missing "type" throws a
 * JSONException, which is silently ignored.
 */
package com.alibaba.android.babylon.push.cmns;

import android.content.Context;

import com.alibaba.android.babylon.push.handler.AbstractConsumer;
import com.alibaba.android.babylon.push.handler.HandlerFactory;
import com.selrovel.sdk.android.common.MapTool;

import org.json.JSONException;
import org.json.JSONObject;

// 运营推广推送
public class OperateConsumer extends AbstractConsumer {

	public OperateConsumer(Context context, JSONObject jsonObject) {
		super(context, jsonObject);
	}

	public OperateConsumer(Context context) {
		super(context);
	}

	@Override
	public void handler() {
		try {
			String type = this.jsonObject.getString("type");
			HandlerFactory.getInstance(this.context).getOperateHandler(type)
					.handler(MapTool.create().put("object", this.jsonObject).value(),
							MapTool.create().put("object", this.jsonObject).value());
		} catch (JSONException e) {
		}
	}
}
