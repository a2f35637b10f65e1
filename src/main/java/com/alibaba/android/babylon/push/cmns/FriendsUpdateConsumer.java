/*
 * Packs the pushed JSON payload into a single-entry map under the "object" key and passes it, with
 * null as the first argument, to the friend-update handler that HandlerFactory returns for this
 * context.
 */
package com.alibaba.android.babylon.push.cmns;

import android.content.Context;

import com.alibaba.android.babylon.push.handler.AbstractConsumer;
import com.alibaba.android.babylon.push.handler.HandlerFactory;
import com.selrovel.sdk.android.common.MapTool;

import java.util.Map;

import org.json.JSONObject;

public class FriendsUpdateConsumer extends AbstractConsumer {
	public FriendsUpdateConsumer(Context context) {
		super(context);
	}
	
	public FriendsUpdateConsumer(Context context, JSONObject jsonObject) {
		super(context, jsonObject);
	}

	@Override
	public void handler() {
		Map<String, Object> map = MapTool.create()
			.put("object", jsonObject)
			.value();
		HandlerFactory.getInstance(context).getFriendUpdate().handler(null, map);
	}
}
