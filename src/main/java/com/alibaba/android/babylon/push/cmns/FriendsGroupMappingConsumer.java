/*
 * Wraps the pushed JSON under the "object" key and passes that same map as both arguments to the
 * group-mapping handler from HandlerFactory. That handler's notify and handlerBiz each read the
 * "object" key.
 */
package com.alibaba.android.babylon.push.cmns;

import android.content.Context;

import com.alibaba.android.babylon.push.handler.AbstractConsumer;
import com.alibaba.android.babylon.push.handler.HandlerFactory;
import com.selrovel.sdk.android.common.MapTool;

import java.util.Map;

import org.json.JSONObject;

public class FriendsGroupMappingConsumer extends AbstractConsumer {
	public FriendsGroupMappingConsumer(Context context) {
		super(context);
	}
	
	public FriendsGroupMappingConsumer(Context context, JSONObject jsonObject) {
		super(context, jsonObject);
	}

	@Override
	public void handler() {
		Map<String, Object> map = MapTool.create()
				.put("object", jsonObject).value();
		HandlerFactory.getInstance(context).getFriendGroupMapping().handler(map, map);
	}
}
