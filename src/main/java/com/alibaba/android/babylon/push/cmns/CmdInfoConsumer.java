/*
 * Forwards a command push to the command-info handler from HandlerFactory. It wraps its JSON
 * payload in a map under the key "object" and passes null as the first argument.
 */
package com.alibaba.android.babylon.push.cmns;

import android.content.Context;

import com.alibaba.android.babylon.push.handler.AbstractConsumer;
import com.alibaba.android.babylon.push.handler.HandlerFactory;
import com.selrovel.sdk.android.common.MapTool;

import org.json.JSONObject;

public class CmdInfoConsumer extends AbstractConsumer {

	public CmdInfoConsumer(Context context) {
		super(context);

	}

	public CmdInfoConsumer(Context context, JSONObject jsonObject) {
		super(context, jsonObject);

	}

	@Override
	public void handler() {
		// The handler reads the payload back from "object", so the key must match what
		// CmdInfoHandler.handlerBiz casts.
		HandlerFactory.getInstance(context).getCmdInfoHandler().handler(null, MapTool.create().put("object", jsonObject).value());
	}

}
