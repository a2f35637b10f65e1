/*
 * Reads conversationId, messageId and flag from the pushed read receipt. It passes them, together
 * with the raw JSON under "object", in the second argument of the message-already-read handler
 * from HandlerFactory, with null first.
 */
package com.alibaba.android.babylon.push.cmns;

import android.content.Context;

import com.alibaba.android.babylon.push.handler.AbstractConsumer;
import com.alibaba.android.babylon.push.handler.HandlerFactory;
import com.selrovel.sdk.android.common.MapTool;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger2;

public class MessageAlreadyReadConsumer extends AbstractConsumer {

	public MessageAlreadyReadConsumer(Context context) {
		super(context);
	}
	
	public MessageAlreadyReadConsumer(Context context, JSONObject jsonObject) {
		super(context, jsonObject);
	}

	@Override
	public void handler() {
		try {
			// All three keys are required. getString throws JSONException on a missing key, which
			// is logged, and the handler is then never called.
			String conversationId = jsonObject.getString("conversationId");
			String messageId = jsonObject.getString("messageId");
			String flag = jsonObject.getString("flag");

			HandlerFactory.getInstance(context).messageAlreadyRead().handler(null, MapTool.create()
					.put("object", jsonObject)
					.put("conversationId", conversationId)
					.put("messageId", messageId).put("flag", flag)
					.value());
		} catch (JSONException e) {
			Logger2.info("MessageReadConsumer", e.getMessage(), e);
		}
	}
}
