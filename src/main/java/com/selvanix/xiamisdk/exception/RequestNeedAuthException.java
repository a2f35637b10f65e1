/*
 * Checked exception with only the default constructor and a fixed serial version.
 */
package com.selvanix.xiamisdk.exception;

/**
 * 表示此次请求需要auth
 */
public class RequestNeedAuthException extends Exception {
	private static final long serialVersionUID = 1L;

}
