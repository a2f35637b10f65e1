/*
 * Reads optional fields from a push JSON payload and passes them to the session-modified handler
 * that HandlerFactory picks by the payload's source type. Fields that are missing or JSON null
 * default to empty strings, and the message stays null. A JSONException from reading a field or
 * from parsing the embedded message is logged, and then nothing is dispatched.
 */
package com.alibaba.android.babylon.push.cmns;

import android.content.Context;

import com.alibaba.android.babylon.model.ChatModel;
import com.alibaba.android.babylon.push.handler.AbstractConsumer;
import com.alibaba.android.babylon.push.handler.HandlerFactory;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.sdk.android.common.MapTool;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger2;

public class SessionModifiedConsumer extends AbstractConsumer{
	private static final String TAG = "SessionModifiedConsumer";
	
	public SessionModifiedConsumer(Context context) {
		super(context);
	}

	public SessionModifiedConsumer(Context context, JSONObject jsonObject) {
		super(context,jsonObject);
	}

	/**
	 * sourceType only chooses the handler and is not put into the map; the other key constants
	 * double as the map keys the handler reads back.
	 */
	private static final String RESOURCE_TYPE ="sourceType";
	private static final String RESOURCE_VALUE ="sourceValue";
	private static final String TITLE = "title";
	private static final String ICON = "icon";
	private static final String MESSAGE = "resource";

	@Override
	public void handler() {
		try{
			String resourceType = "";
			String resourceValue = "";
			String resourceTitle = "";
			String icon = "";
			MessageVO msg = null;
			
			// isNull is true both for an absent key and for an explicit JSON null, so either case
			// keeps the default.
			if(!jsonObject.isNull(RESOURCE_TYPE)){
				resourceType = jsonObject.getString(RESOURCE_TYPE);
			}
			if(!jsonObject.isNull(RESOURCE_VALUE)){
				resourceValue = jsonObject.getString(RESOURCE_VALUE);
			}
			if(!jsonObject.isNull(TITLE)){
				resourceTitle = jsonObject.getString(TITLE);
			}
			if(!jsonObject.isNull(ICON)){
				icon = jsonObject.getString(ICON);
			}
			if(!jsonObject.isNull(MESSAGE)){
				msg = ChatModel.createMessageVOByJson(jsonObject.getString(MESSAGE));
			}

			// The first argument is null, so the handler gets only the business map; the raw
			// payload also goes along under "data".
			HandlerFactory.getInstance(context).getSessionModified(resourceType).handler(
					null,
					MapTool.create()
					.put(RESOURCE_VALUE, resourceValue)
					.put(TITLE, resourceTitle)
					.put(ICON, icon)
					.put(MESSAGE, msg)
					.put("data", jsonObject)
					.value()
					);
		}catch (JSONException e) {
			Logger2.info(TAG, e.getMessage(), e);
		}
	}
}
