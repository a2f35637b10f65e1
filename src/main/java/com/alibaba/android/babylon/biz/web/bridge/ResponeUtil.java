package com.alibaba.android.babylon.biz.web.bridge;

/**
 * Hands a bridge call's result back to the page: calls js_bridge.resultForCallback(callbackId, 'result').
 */
public class ResponeUtil {

	public static void callbackJs(IRespone respone, String callbackId, String result) {
		if (respone == null || callbackId == null || "".equals(callbackId) || result == null) {
			return;
		}
		respone.handle("javascript:js_bridge.resultForCallback(" + callbackId + "," + "'" + escape(result) + "' )");
	}

	private static String escape(String value) {
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
}
