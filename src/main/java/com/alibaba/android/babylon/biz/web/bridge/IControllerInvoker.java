/*
 * The contract the bridge and web view use to dispatch page calls and lifecycle events.
 */
package com.alibaba.android.babylon.biz.web.bridge;

public interface IControllerInvoker {
	boolean isAsync(String funName);

	String onJsCall(String callbackId, String funName, String... args);
	
	void onActivityResume();
	
	boolean onBackPressed();
}
