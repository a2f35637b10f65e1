/*
 * Passes the pushed JSON, wrapped under the "object" key, as the first argument to the glue-alert
 * handler from HandlerFactory, with null second. That handler's notify reads this key, while its
 * handlerBiz is empty.
 */
package com.alibaba.android.babylon.push.cmns;

import android.content.Context;

import com.alibaba.android.babylon.push.handler.AbstractConsumer;
import com.alibaba.android.babylon.push.handler.HandlerFactory;
import com.selrovel.sdk.android.common.MapTool;

import org.json.JSONObject;

public class FriendsGlueAlertConsumer extends AbstractConsumer {
	public FriendsGlueAlertConsumer(Context context) {
		super(context);
	}
	
	public FriendsGlueAlertConsumer(Context context, JSONObject jsonObject) {
		super(context, jsonObject);
	}

	@Override
	public void handler() {
		HandlerFactory.getInstance(context).getFriendGlueAlert().handler(
				MapTool.create().put("object", jsonObject).value(), null);
	}
}
