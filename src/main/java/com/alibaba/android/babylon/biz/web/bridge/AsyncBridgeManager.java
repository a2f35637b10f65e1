/*
 * A process-wide holder that pairs an async action's token with the page callback id and
 * responder, then sends the action's later result back as script. The controller sets the current
 * token while the action runs. The bridge registers the responder under that token right after the
 * action returns. post removes the entry, so each token is answered at most once.
 */
package com.alibaba.android.babylon.biz.web.bridge;

import android.text.TextUtils;

import com.alibaba.android.babylon.biz.web.bridge.action.ActionResult;

import java.util.concurrent.ConcurrentHashMap;

public class AsyncBridgeManager {

	private String currentToken;
	private ConcurrentHashMap<String, ResponeHodle> asyncMap = new ConcurrentHashMap<String, ResponeHodle>();

	public static AsyncBridgeManager getInstance() {
		return Holder.instance;
	}

	static class Holder {
		static AsyncBridgeManager instance = new AsyncBridgeManager();
	}

	private AsyncBridgeManager() {

	}

	public void registToken(String token) {
		this.currentToken = token;
	}

	String getCurrentToken() {
		return currentToken;
	}

	public void regist(String key, String callbackId, IRespone respone) {
		ResponeHodle asyncRespone = new ResponeHodle();
		asyncRespone.callbackId = callbackId;
		asyncRespone.respone = respone;
		if (!TextUtils.isEmpty(key)) {
			// The entry is stored under the current token, not under the key argument; putIfAbsent
			// keeps the first registration if a token repeats.
			asyncMap.putIfAbsent(currentToken, asyncRespone);
		}
	}

	public void post(String token, ActionResult action) {

		if (TextUtils.isEmpty(token) || action == null) {
			return;
		}

		// Removing the entry makes delivery one-shot, so a second post for the same token finds
		// nothing.
		ResponeHodle async = asyncMap.remove(token);
		if (async == null) {
			return;
		}

		IRespone respone = async.respone;
		if (respone == null) {
			return;
		}

		String callbackId = async.callbackId;
		// A missing callback id or an empty result is dropped without calling the page.
		if (TextUtils.isEmpty(callbackId) || TextUtils.isEmpty(action.getResult())) {
			return;
		}

		ResponeUtil.callbackJs(respone, callbackId, action.getResult());
	}

	void init() {
		clear();
	}

	void clear() {
		asyncMap.clear();
	}

	class ResponeHodle {
		public IRespone respone;
		public String callbackId;

		private ResponeHodle() {
		}
	}
}
