package com.selvanix.xiamisdk.oauth;

import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.repackaged.com.google.common.base.Preconditions;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.Key;
import com.selvanix.xiamisdk.util.HttpUtil;
import com.selvanix.xiamisdk.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Password-based token server request.
 */
public class PasswordTokenRequest extends GenericData {

	/** Transport for HTTP requests. */
	private final HttpTransport transport;

	/** JSON factory to use for parsing response. */
	private final JsonFactory jsonFactory;

	/** URL of the authorization server that provides the token. */
	private GenericUrl tokenServerUrl;

	/** Grant type. */
	@Key("grant_type")
	private String grantType;

	/** User name. */
	@Key("username")
	private String username;

	/** User's password. */
	@Key("password")
	private String password;

	@Key("access_token")
	private String accessToken;

	@Key("refresh_token")
	private String refreshToken;
	
	/**
	 * Initializer for HTTP requests or {@code null} for none.
	 */
	HttpRequestInitializer requestInitializer;

	/**
	 * Execute interceptor for HTTP requests or {@code null} for none.
	 */
	HttpExecuteInterceptor clientAuthentication;
	private String mUserAgent = HttpUtil.USER_AGENT;

	/**
	 * @param transport
	 *            HTTP transport
	 * @param jsonFactory
	 *            JSON factory
	 * @param tokenServerUrl
	 *            URL of the token server
	 */
	public PasswordTokenRequest(HttpTransport transport,
			JsonFactory jsonFactory, GenericUrl tokenServerUrl) {
		this.transport = Preconditions.checkNotNull(transport);
		this.jsonFactory = Preconditions.checkNotNull(jsonFactory);
		setTokenServerUrl(tokenServerUrl);
		setGrantType("password");
	}

	public PasswordTokenRequest setUserAgent(String userAgent) {
		mUserAgent = userAgent;
		return this;
	}

	
	/** Gets the user name. */
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/** Gets the user password. */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** Returns the HTTP transport. */
	public final HttpTransport getTransport() {
		return transport;
	}

	/** Returns the JSON factory. */
	public final JsonFactory getJsonFactory() {
		return jsonFactory;
	}

	/**
	 * Returns the HTTP request initializer or {@code null} for none.
	 */
	public final HttpRequestInitializer getRequestInitializer() {
		return requestInitializer;
	}

	/**
	 * Sets the HTTP request initializer or {@code null} for none.
	 */
	public PasswordTokenRequest setRequestInitializer(
			HttpRequestInitializer requestInitializer) {
		this.requestInitializer = requestInitializer;
		return this;
	}

	/**
	 * Returns the client authentication or {@code null} for none.
	 */
	public final HttpExecuteInterceptor getClientAuthentication() {
		return clientAuthentication;
	}

	/** Sets the user name and password. */
	public PasswordTokenRequest setUsernamePwd(String username, String password) {
		this.username = username;
		this.password = password;
		return this;
	}

	/**
	 * Sets the refresh token and switches the grant type to
	 * {@code "refresh_token"}.
	 */
	public PasswordTokenRequest setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
		this.grantType = "refresh_token";
		return this;
	}

	public PasswordTokenRequest setAccessToken(String accessToken) {
		this.accessToken = accessToken;
		grantType = "access_token";
		return this;
	}

	
	public PasswordTokenRequest setClientAuthentication(HttpExecuteInterceptor clientAuthentication) {
		this.clientAuthentication = clientAuthentication;
		return this;
	}

	/** Returns the token server URL. */
	public final GenericUrl getTokenServerUrl() {
		return tokenServerUrl;
	}

	/** Sets the token server URL. */
	public PasswordTokenRequest setTokenServerUrl(GenericUrl tokenServerUrl) {
		this.tokenServerUrl = tokenServerUrl;
		Preconditions.checkArgument(tokenServerUrl.getFragment() == null);
		return this;
	}

	/** Returns the grant type. */
	public final String getGrantType() {
		return grantType;
	}

	/** Sets the grant type. */
	public PasswordTokenRequest setGrantType(String grantType) {
		this.grantType = Preconditions.checkNotNull(grantType);
		return this;
	}

	/**
	 * Executes the request.
	 * 
	 * @return successful HTTP response
	 * @throws TokenResponseException
	 *             for an error response
	 */
	public final HttpResponse executeUnparsed() throws IOException,
			TokenResponseException {
		// HTTP request
		HttpRequestFactory requestFactory = transport
				.createRequestFactory(new HttpRequestInitializer() {

					@Override
					public void initialize(HttpRequest request)
							throws IOException {
						if (requestInitializer != null) {
							requestInitializer.initialize(request);
						}
						final HttpExecuteInterceptor interceptor = request
								.getInterceptor();
						request.setInterceptor(new HttpExecuteInterceptor() {
							@Override
							public void intercept(HttpRequest request)
									throws IOException {
								if (interceptor != null) {
									interceptor.intercept(request);
								}
								if (clientAuthentication != null) {
									clientAuthentication.intercept(request);
								}
							}
						});
					}
				});

		Log.d(tokenServerUrl.build());

		UrlEncodedContent urlEncodedContent = new UrlEncodedContent(this);

		HttpRequest request = requestFactory.buildPostRequest(tokenServerUrl,
				urlEncodedContent);

		request.setParser(new JsonObjectParser(jsonFactory));
		request.setSuppressUserAgentSuffix(true);
		request.getHeaders().setUserAgent(mUserAgent);

		request.setThrowExceptionOnExecuteError(false);

		HttpResponse response = null;
		try {
			response = request.execute();
		} catch (SocketTimeoutException e) {
			StringBuilder builder = new StringBuilder(tokenServerUrl.build());
			builder.append("\nsocket time out,try again");
			Log.v(builder.toString());
			response = request.execute();
		}

		if (!response.isSuccessStatusCode()) {
			throw TokenResponseException.from(jsonFactory, response);
		}
		return response;
	}

	/**
	 * Executes the request and returns a parsed instance of
	 * {@link TokenResponse}.
	 * 
	 * @throws TokenResponseException
	 *             for an error response
	 */
	public TokenResponse execute() throws IOException, TokenResponseException,
			IllegalArgumentException, EOFException {
		return executeUnparsed().parseAs(TokenResponse.class);
	}
}
