/*
 * Hands the page's arguments to actions unchanged, as one array.
 */
package com.alibaba.android.babylon.biz.web.bridge;

public class ModelBinder {
	
	protected Object binder(String... args) {
		return args;
	}
}
