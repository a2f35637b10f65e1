/*
 * Forwards a burn-after-reading push to the handler from HandlerFactory.desMessage, wrapping the
 * payload in a map under "object" with a null first argument.
 */
package com.alibaba.android.babylon.push.cmns;

import android.content.Context;

import com.alibaba.android.babylon.push.handler.AbstractConsumer;
import com.alibaba.android.babylon.push.handler.HandlerFactory;
import com.selrovel.sdk.android.common.MapTool;

import org.json.JSONObject;

/**
 * 阅后即焚消息
 */
public class DesMessageConsumer extends AbstractConsumer {

	public DesMessageConsumer(Context context) {
		super(context);
	}

	public DesMessageConsumer(Context context, JSONObject jsonObject) {
		super(context, jsonObject);
	}

	@Override
	public void handler() {
		// DesMessageHandler reads the payload back from "object", so the key must match.
		HandlerFactory.getInstance(context).desMessage()
				.handler(null, MapTool.create().put("object", jsonObject).value());
	}

}
