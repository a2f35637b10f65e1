/*
 * Stores a pushed command in the local command-info table for the current user. It reads "cmdType"
 * and "content" from the payload under "object", builds a model with the fixed category "config",
 * and merges it through CommandInfoDao.
 */
package com.alibaba.android.babylon.push.cmns;

import android.content.Context;

import com.alibaba.android.babylon.push.handler.PushHandler;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommandInfoDao;
import unnamed.CommandInfoModel;

public class CmdInfoHandler extends PushHandler {

	public CmdInfoHandler(Context context) {
		super(context);

	}

	@Override
	public String getTickerTitle() {

		return "";
	}

	@Override
	public void notify(Map<String, Object> map) {

	}

	@Override
	public void handlerBiz(Map<String, Object> map) {

		JSONObject object = (JSONObject) map.get("object");
		try {
			// Both fields are required. A missing one throws a JSONException, only its stack trace
			// is printed, and nothing is stored.
			String cmdType = object.getString("cmdType");
			String content = object.getString("content");
			insert(cmdType, content);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * synchronized serializes inserts made through this handler instance, so concurrent pushes
	 * merge one at a time.
	 */
	private synchronized void insert(String cmdType, String rawContent) {
		CommandInfoModel cModel = CommandInfoModel.create(getCurrentUid(), "config", cmdType, rawContent);
		CommandInfoDao.mergeCommandInfo(context, cModel, false);
	}

}
