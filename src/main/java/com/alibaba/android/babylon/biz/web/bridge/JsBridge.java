/*
 * The object exposed to page script. Each onJsCall is routed to the controller in one of two ways.
 * Sync calls send the result straight back. Async calls let the controller start the work, then
 * register the page callback under the token the action just set.
 */
package com.alibaba.android.babylon.biz.web.bridge;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class JsBridge {
	
	private IRespone calljs;

	private Context mContext;

	private IControllerInvoker controller;
	

	public JsBridge(IRespone host, Context context, IControllerInvoker controller) {
		this.calljs = host;
		this.mContext = context;
		this.controller = controller;
		// Constructing a bridge drops every pending async callback, so responses meant for an
		// earlier page are not delivered.
		AsyncBridgeManager.getInstance().init();
	}
	
	@JavascriptInterface
	public void onJsCall(String callbackId, String funName, String... args) {
		
		if (funName == null || "".equals(funName) || controller == null) {
			return;
		}

		// After the toast, the call still continues to the controller like any other name.
		if ("debug".equals(funName)) {
			// 特殊处理，方便调试
			debug(callbackId, args);
		}

		if (controller.isAsync(funName)) {
			controller.onJsCall(callbackId, funName, args);
			
			// save
			String token = AsyncBridgeManager.getInstance().getCurrentToken();
			AsyncBridgeManager.getInstance().regist(token, callbackId, calljs);	// 在AsyncBridgeManager中缓存IRespone对象实例.
		} else {
			String result = controller.onJsCall(callbackId, funName, args);
			ResponeUtil.callbackJs(calljs, callbackId, result);					// 同步执行
		}
	}

	@JavascriptInterface
	public void debug(String callbackId, String... args) {
		if (args == null) {
			Toast.makeText(mContext, "args is Null", Toast.LENGTH_SHORT).show();
		} else {
			String result = "";
			StringBuilder sb = new StringBuilder();
			// For example, ["a","b"] shows "a b " with a trailing space.
			for (String item : args) {
				sb.append(result);
				sb.append(item).append(" ");
			}

			result = sb.toString();
			Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
		}
	}
	
	@JavascriptInterface
    public void share(String cbId, String... params){
    	// This behaves the same as calling onJsCall with the name "share".
    	onJsCall(cbId, "share", params);
    }
}
