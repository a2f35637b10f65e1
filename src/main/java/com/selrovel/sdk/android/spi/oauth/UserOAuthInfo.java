/*
 * Carries the client id, secret, redirect URI and scope that the OAuth requests send; the varargs
 * scopes are joined with single spaces into one scope string.
 */
package com.selrovel.sdk.android.spi.oauth;

public final class UserOAuthInfo {

	public String clientId;
	public String clientSecret;
	public String redirectURI;
	public String scope;

	public UserOAuthInfo(String clientId, String clientSecret,
			String redirectURL, String... scopes) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.redirectURI = redirectURL;
		this.scope = "";
		// No scopes or a null array leaves scope as ""; ("read", "write") gives "read write", and
		// a null element is appended as "null".
		if (scopes != null && scopes.length > 0) {
			StringBuilder stb = new StringBuilder();
			boolean first = false;
			for (String scope : scopes) {
				if (!first) {
					first = true;
				} else {
					stb.append(" ");
				}
				stb.append(scope);
			}
			this.scope = stb.toString();
		}
	}

}
