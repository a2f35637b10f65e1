/*
 * A WebView that installs a JsBridge on each page load when enabled, and acts as the responder
 * that runs callback scripts. The bridge's controller comes from RouteHandler by URL unless one
 * was set directly. Callback scripts are posted to a Handler and loaded as javascript: URLs, which
 * setJsBridge skips, so they never install a new bridge. Resume and back events are forwarded to
 * the set controller.
 */
package com.alibaba.android.babylon.biz.web.bridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.alibaba.android.babylon.biz.web.LwWebView;

public class JsBridgeWebView extends LwWebView implements IRespone{
	
	/**
	 * The name under which the bridge object is visible to page script; it takes effect only for
	 * loads made after it is set.
	 */
	private String js2JavaObjName = "Native_Bridge_selrovel";
	// 默认值是false，不支持js bridge
	private boolean enableJsBridge = false;
	
	/**
	 * The Handler is created on the thread that builds the view, so callback scripts run on that
	 * thread's looper unless setHandler replaces it.
	 */
	private Handler mHandler = new Handler();
	private IControllerInvoker mController;
	private boolean isH5OnScrollHorizontally = false;
	
	public JsBridgeWebView(Context context) {
		super(context);
		
	}

	public JsBridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JsBridgeWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setEnableJsBridge(boolean value) {
		this.enableJsBridge = value;
	}

	public boolean getEnableJsBridge() {
		return this.enableJsBridge;
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	public String getJs2JavaObjName() {
		return js2JavaObjName;
	}

	public void setJs2JavaObjName(String js2JavaObjName) {
		this.js2JavaObjName = js2JavaObjName;
	}

	/**
	 * This has the same effect as setEnableJsBridge.
	 */
	public void setJsBridgeEnable(boolean enable) {
		this.enableJsBridge = enable;
	}

	public void setDefaultController(IControllerInvoker controller) {
		this.mController = controller;
	}

	public IControllerInvoker getDefaultController() {
		return mController;
	}

	/**
	 * 如果需要使用jsbridge，必须要在使用前，调用。
	 * 
	 * @param js2JavaObjName
	 *            js中对native的调用入口
	 */
	public void initWebViewSetting(String js2JavaObjName, boolean enable) {
		this.js2JavaObjName = js2JavaObjName;
		this.enableJsBridge = enable;
	}

	@Override
	public void loadUrl(String url) {
		// Any exception from installing the bridge or loading is swallowed here;
		// loadDataWithBaseURL has no such guard.
		try {
		setJsBridge(url);
		super.loadUrl(url);
		} catch (Throwable ignore) {
			//ignore
		}
	}

	@Override
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		setJsBridge(baseUrl);
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void setJsBridge(String url) {
		// A null or empty URL, a disabled bridge or a javascript: URL installs nothing.
		if (url == null || "".equals(url) || !enableJsBridge || (url != null && url.startsWith("javascript:"))) {
			return;
		}
		
		// 默认启用
		if (!getSettings().getJavaScriptEnabled()) {
			getSettings().setJavaScriptEnabled(true);
		}
		
		// The route lookup ignores the query string; a null controller is passed through, and the
		// bridge then ignores every call.
		IControllerInvoker controller = RouteHandler.getInstance().getController(url);
		// 如果设置了单独的controller
		if (mController != null) {
			controller = mController;
		}

		// Each load builds a fresh JsBridge, which also clears pending async callbacks.
		JsBridge jsBridge = new JsBridge(this, getContext(), controller);
		addJavascriptInterface(jsBridge, js2JavaObjName);
	}


	@Override
	public void handle(final String js) {

		// If the handler is null (through setHandler) or the script is empty, the script is
		// dropped.
		if (mHandler != null && js != null && !"".equals(js)) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					loadUrl(js);
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mController != null) {
			mController.onActivityResume();
		}
	}

	public boolean onBackPressed() {
		// Without a set controller, the back press is not consumed.
		return mController != null ? mController.onBackPressed() : false;
	}
	
	public void triggerEvent(String methodName) {
		// For example, "back" produces javascript:js_bridge.trigger('back', {status:true}).
		loadUrl(String.format("javascript:js_bridge.trigger('%1$s', {status:true})", methodName));
	}

	public boolean isH5OnScrollHorizontally() {
		return isH5OnScrollHorizontally;
	}

	public void setIsH5OnScrollHorizontally(boolean isH5OnScrollHorizontally) {
		this.isH5OnScrollHorizontally = isH5OnScrollHorizontally;
	}
	
}
