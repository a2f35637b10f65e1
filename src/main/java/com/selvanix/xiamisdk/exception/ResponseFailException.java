/*
 * Checked exception whose only constructor takes a detail message.
 */
package com.selvanix.xiamisdk.exception;

public class ResponseFailException extends Exception {
	public ResponseFailException(String message){
		super(message);
	}
}
