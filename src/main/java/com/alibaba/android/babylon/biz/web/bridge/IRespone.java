/*
 * Receives a script string to run in the page, which is how callback results are delivered.
 */
package com.alibaba.android.babylon.biz.web.bridge;

public interface IRespone {
	public void handle(String js);
}
