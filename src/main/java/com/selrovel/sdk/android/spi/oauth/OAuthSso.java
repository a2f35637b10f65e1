/*
 * Holds the SSO authorization code that perpareToSso delivers; the no-argument constructor and
 * setter let it be filled field by field.
 */
package com.selrovel.sdk.android.spi.oauth;

public class OAuthSso {
	private String sso_code;

	public OAuthSso() {
	}

	public OAuthSso(String sso_code) {
		this.sso_code = sso_code;
	}

	public String getSso_code() {
		return sso_code;
	}

	public void setSso_code(String sso_code) {
		this.sso_code = sso_code;
	}
}
