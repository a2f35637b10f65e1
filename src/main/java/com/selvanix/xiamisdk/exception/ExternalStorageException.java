/*
 * Checked exception requiring a detail message, with a fixed serial version.
 */
package com.selvanix.xiamisdk.exception;

public class ExternalStorageException extends Exception {
	private static final long serialVersionUID = -5761176468409777835L;

	public ExternalStorageException(String message){
		super(message);
	}
}
