/*
 * A process-wide map from page URL, with the query stripped, to the controller that serves its
 * script calls; JsBridgeWebView consults it when installing a bridge.
 */
package com.alibaba.android.babylon.biz.web.bridge;

import java.util.HashMap;
import java.util.Map;

public class RouteHandler {

	public static RouteHandler getInstance() {
		return FactoryHolder.instance;
	}

	/**
	 * 内部类的方式, 只有在FactoryHolder内部类第一次被使用时， 才会被装载，并实例化
	 * 
	 */
	static class FactoryHolder {
		public static RouteHandler instance = new RouteHandler();

		private FactoryHolder() {
		}
	}

	private Map<String, IControllerInvoker> routes = new HashMap<String, IControllerInvoker>();

	private RouteHandler() {

	}

	public IControllerInvoker getController(String url) {
		url = removeUrlParam(url);
		// Unregistered URLs return null.
		return routes.containsKey(url) ? routes.get(url) : null;
	}

	private String removeUrlParam(String url) {
		// This strips from the first '?', so "a/page?id=1" becomes "a/page". A '?' at index 0 is
		// kept, so "?id=1" stays whole. A null URL throws here.
		int index = url.indexOf("?");
		return index >= 1 ? url.substring(0, index) : url;
	}

	public boolean hasRoute(String url) {
		url = removeUrlParam(url);
		return routes == null ? false : routes.containsKey(url);
	}

	public void registController(String url, Controller controller) {
		url = removeUrlParam(url);
		// A second registration for the same stripped URL replaces the first.
		routes.put(url, controller);
	}
}
