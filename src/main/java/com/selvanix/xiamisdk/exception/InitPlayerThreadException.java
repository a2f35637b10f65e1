/*
 * Checked exception whose only constructor takes a detail message.
 */
package com.selvanix.xiamisdk.exception;

public class InitPlayerThreadException extends Exception {
	public InitPlayerThreadException(String msg){
		super(msg);
	}
}
