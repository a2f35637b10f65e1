/*
 * Checked exception with only the default constructor and a fixed serial version.
 */
package com.selvanix.xiamisdk.oauth;

/**
 * 认证过期
 */
public class AuthExpiredException extends Exception {

	private static final long serialVersionUID = -4286132428882881785L;

}
