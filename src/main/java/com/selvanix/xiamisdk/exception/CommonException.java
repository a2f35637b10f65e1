/*
 * Checked exception whose only constructor takes a detail message.
 */
package com.selvanix.xiamisdk.exception;

public class CommonException extends Exception {
	public CommonException(String message){
		super(message);
	}
}
