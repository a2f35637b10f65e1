/*
 * Holds the signed-in user's OAuth token and obtains or renews it. Tokens come from the in-app
 * authorize dialog, login, mobile registration, password reset and refresh-token grants, all
 * posted through ServiceClientProxy except the dialog. The constructor loads any stored token.
 * Each flow that gets a token writes it to oauthToken and saves it through the store of
 * Selrovel.currentOAuthProvider(), which need not be this instance's own store. Asynchronous flows
 * wrap the caller's Callback in GeneralCallbackWrapper and override onSuccess so the token is
 * recorded before it is passed on. logout clears both the field and the store.
 */
package com.selrovel.sdk.android.spi.oauth;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.OAuthProvider;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.common.TypeInfo;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.impl.GeneralCallbackWrapper;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.support.APIUrls;

import java.util.Map;

public class DefaultOAuthProvider implements OAuthProvider {
	
	static final String OAUTH_SUCCESS_URL = "http://selrovel.com";
	/**
	 * Volatile so a token assigned on one thread is seen by readers on others; null means no token
	 * is held.
	 */
	private volatile OAuthToken oauthToken;
	private volatile UserOAuthInfo userOAuthInfo;
	private OAuthTokenStore oauthTokenStore;
	private OAuthLifcycleListener oauthLifcycleListener;

	
	/**
	 * tokenStore must be non-null, because load runs at once and sets the starting token, which
	 * may itself be null.
	 */
	public DefaultOAuthProvider(UserOAuthInfo oauthInfo, OAuthTokenStore tokenStore,OAuthLifcycleListener listener) {
		this.userOAuthInfo = oauthInfo;
		this.oauthTokenStore = tokenStore;
		this.oauthLifcycleListener = listener;
        this.oauthToken = tokenStore.load();
	}

    @Override
    public OAuthToken getOAuthToken() {
        return this.oauthToken;
    }

    @Override
	public void authorize(Context context) {
		authorize(context, null);
	}

	/**
	 * Opens the authorize dialog and maps its results. A denial passes the server's "message"
	 * parameter, a cancel from a load error becomes onReject, and success builds an OAuthToken
	 * from the redirect parameters. authorizeCallback may be null.
	 */
	@Override
	public void authorize(Context context,
			final AuthorizeCallback authorizeCallback) {
		AuthDialog dialog = new AuthDialog(context, userOAuthInfo, new AuthDialog.InternalAuthorizeCallback() {

			@Override
			public void onDenied(Map<String, String> resp) {
				if (authorizeCallback != null) {
					authorizeCallback.onDenied(resp.get("message"));
				}
			}

			@Override
			public void onSuccess(Map<String, String> data) {
				// Missing parameters become null fields; for example, a redirect without
				// refresh_token yields a token that refreshAccessToken will later refuse.
				oauthToken = new OAuthToken(data.get("access_token"),
						data.get("refresh_token"), data.get("expires_in"), data.get("attach"),data.get("sign_token_secret"),data.get("sign_token_time"));
				Selrovel.currentOAuthProvider().getOAuthTokenStore().store(oauthToken);
				if (authorizeCallback != null) {
					authorizeCallback.onSuccess(oauthToken);
				}
			}

			@Override
			public void onCancel() {
				if (authorizeCallback != null) {
					authorizeCallback.onReject();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Blocks on the HTTPS post, replaces oauthToken wholly with the response and stores it. A
	 * missing token or refresh token throws invalid_request before any request is sent.
	 */
	@Override
	public void refreshAccessToken() throws ServiceException,
			NetworkException {
		if (oauthToken == null || oauthToken.getRefresh_token() == null) {
			throw new ServiceException("invalid_request",
					"refresh token is missing.");
		}
		ServiceClientProxy client = new ServiceClientProxy(
				APIUrls.getClientAuthenticatedURL(), false,
				false);
		oauthToken = (OAuthToken) client.doHttpsPost(
				MapTool.createMapWith(new String[][] {
						{ "client_id", userOAuthInfo.clientId },
						{ "client_secret", userOAuthInfo.clientSecret },
						{ "scope", userOAuthInfo.scope },
						{ "grant_type", "refresh_token" },
						{ "refresh_token", oauthToken.getRefresh_token() } }),
				TypeInfo.createNormalType(OAuthToken.class));
		Selrovel.currentOAuthProvider().getOAuthTokenStore().store(oauthToken);
	}

	/**
	 * Same refresh grant as the blocking version, but the response is kept and stored only if it
	 * carries an access token; otherwise the old token stays and only a log line is written. The
	 * caller's onSuccess runs in both cases, so it may receive null or a token without
	 * access_token.
	 */
	@Override
	public void refreshAccessToken(final Callback<OAuthToken> callback) {
		if (oauthToken == null || oauthToken.getRefresh_token() == null) {
			if (callback != null) {
				callback.onServiceException(new ServiceException(
						"invalid_request", "refresh token is missing."));
			}
			return;
		}
		ServiceClientProxy client = new ServiceClientProxy(
				APIUrls.getClientAuthenticatedURL(), false,
				false);
		client.doHttpsPost(
				MapTool.createMapWith(new String[][] {
						{ "client_id", userOAuthInfo.clientId },
						{ "client_secret", userOAuthInfo.clientSecret },
						{ "scope", userOAuthInfo.scope },
						{ "grant_type", "refresh_token" },
						{ "refresh_token", oauthToken.getRefresh_token() } }),
						new GeneralCallbackWrapper(callback) {

							@Override
							public void onServiceException(
									ServiceException exception) {
								super.onServiceException(exception);
							}

                            @Override
							public void onSuccess(Object result) {
								handleAuthorizedToken((OAuthToken)result);
							}

							public void handleAuthorizedToken(OAuthToken authorizedToken) {
								if(authorizedToken != null&&authorizedToken.getAccess_token()!=null){
									oauthToken = authorizedToken;
									Selrovel.currentOAuthProvider().getOAuthTokenStore().store(oauthToken);
								}else{
									Log.d("oauth", "refresh token error");
								}
								
								if (callback != null) {
									callback.onSuccess(authorizedToken);
								}
							}

							@Override
							public void onNetworkException(
									NetworkException exception) {
								super.onNetworkException(exception);
							}

						});
	}

	/**
	 * On success the returned token becomes the signed-in token through onSuccessLogin, exactly as
	 * after a login.
	 */
	@Override
	public void mobileRegister(String mobile, String token, String passwd,
			String name, String avatarBig, String utdid, String security_token,
			String gender, final Callback<OAuthToken> callback) {
		ServiceClientProxy client = new ServiceClientProxy(
				APIUrls.getHttpsURL("internal.12"),false);

		client.doHttpsPost(
				MapTool.createMapWith(new Object[][] {
						{ "mobile", mobile },
						{ "token", token },
						{ "passwd", passwd },
						{ "name", name },
						{ "avatarBig", avatarBig },
						{ "gender", gender },
						{ "utdid", utdid },
						{ "security_token", security_token },
						{ "client_id", userOAuthInfo.clientId }
					}
						),
						new GeneralCallbackWrapper(callback) {

							@Override
							public void onSuccess(Object result) {
								handleLoginToken((OAuthToken)result);
							}
							public void handleLoginToken(OAuthToken tokenVO) {
								onSuccessLogin(tokenVO,callback);
							}
						});
	}

	@Override
	public void login(String loginType, String username,
			String password, String token, String uid, String utdid,
			String security_token, String smsCode, String name, String avatar,
			String session_id, String auth_img_code, String gender,
			final Callback<OAuthToken> callback) {
        // Null or empty username and password are replaced with "ignore", so both fields always
        // carry a value even when only other fields, such as token or smsCode, are supplied.
        if(android.text.TextUtils.isEmpty(username)){
            username = "ignore";
        }
        if(android.text.TextUtils.isEmpty(password)){
            password = "ignore";
        }
		ServiceClientProxy client = new ServiceClientProxy(
				APIUrls.getClientAuthenticatedURL(), false,
				false);

		client.doHttpsPost(
				MapTool.createMapWith(new String[][] {
						{ "loginType", loginType },
						{ "username", username },
						{ "password", password },
						{ "token", token },
						{ "utdid", utdid },
						{ "security_token", security_token },
						{ "smsCode", smsCode },
						{ "name", name },
						{ "uid", uid },
						{ "avatar", avatar },
						{ "session_id", session_id },
						{ "auth_img_code", auth_img_code },
						{ "gender", gender },
		                { "client_id", userOAuthInfo.clientId },
		                { "client_secret", userOAuthInfo.clientSecret },
		                { "scope", userOAuthInfo.scope },
				        { "grant_type", "password" },
				        { "redirect_uri", userOAuthInfo.redirectURI }
					}
						),
						new GeneralCallbackWrapper(callback) {

							@Override
							public void onSuccess(Object result) {
								handleLoginToken((OAuthToken)result);
							}

							public void handleLoginToken(OAuthToken tokenVO) {
								onSuccessLogin(tokenVO, callback);
							}
						});
	}

	/**
	 * A successful reset returns a token that replaces the current one, as with login.
	 */
	@Override
	public void resetPassword(String token, String newPassword, String utdid,
			String security_token, final Callback<OAuthToken> callback) {
		ServiceClientProxy client = new ServiceClientProxy(
				APIUrls.getHttpsURL("internal.10"), false,
				false);
		client.doHttpsPost(
				MapTool.createMapWith(new Object[][] {
						{ "token", token },
						{ "newPassword", newPassword },
						{ "utdid", utdid },
						{ "security_token", security_token },
		                { "client_id", userOAuthInfo.clientId } }),
						new GeneralCallbackWrapper(callback) {

                            @Override
							public void onSuccess(Object result) {
								handleLoginToken((OAuthToken)result);
							}
							public void handleLoginToken(OAuthToken tokenVO) {
								onSuccessLogin(tokenVO, callback);
							}
						});
	}

	/**
	 * Shared by login, mobileRegister and resetPassword. The token is adopted without the
	 * access-token check that the async refresh makes, so a null result clears oauthToken and is
	 * passed to store as is.
	 */
	private void onSuccessLogin(OAuthToken tokenVO,Callback<OAuthToken> callback) {
		oauthToken = tokenVO;
		Selrovel.currentOAuthProvider().getOAuthTokenStore().store(oauthToken);
		if (callback != null) {
			callback.onSuccess(tokenVO);
		}
	}

    /**
     * Reorders its arguments into the full login call and sends null for every field it does not
     * take.
     */
    public void login(String username, String password, String loginType, String utdid, String securityToken, Callback<OAuthToken> callback) {
        login(loginType, username, password, null, null, utdid, securityToken, null, null, null, null, null, null, callback);
    }

    @Override
	public OAuthTokenStore getOAuthTokenStore() {
		return oauthTokenStore;
	}


    @Override
	public OAuthLifcycleListener getOAuthLifcycleListener() {
		return oauthLifcycleListener;
	}

	/**
	 * Clears the in-memory token before removing the stored copy.
	 */
	@Override
	public void logout() {
		if(oauthTokenStore!=null){
			oauthToken = null;
			oauthTokenStore.remove();
		}
	}

	@Override
	public UserOAuthInfo getOAuthInfo() {
		return userOAuthInfo;
	}

	/**
	 * Asks for an SSO authorization code with response_type code; the result goes straight to the
	 * caller's callback and the held token is not touched.
	 */
	@Override
	public void perpareToSso(Callback<OAuthSso> callback) {
		ServiceClientProxy client = new ServiceClientProxy(
				APIUrls.getSSOAuthorizeURL(), false, false);
		client.doHttpsPost(MapTool.createMapWith(new String[][] {
				{ "client_id", userOAuthInfo.clientId },
                { "client_secret", userOAuthInfo.clientSecret },
				{ "response_type", "code" },
				{ "redirect_uri", userOAuthInfo.redirectURI } }), callback);
	}
	
	/**
	 * Exchanges an SSO code using the current access token. The resulting token goes only to the
	 * caller and does not replace oauthToken. With no access token held, invalid_request is
	 * reported and no request is sent.
	 */
	@Override
	public void sso(final String ssoCode, final Callback<OAuthToken> callback) {
		if (oauthToken == null || oauthToken.getAccess_token() == null) {
			if (callback != null) {
				callback.onServiceException(new ServiceException(
						"invalid_request", "access token is missing."));
			}
			return;
		}
		ServiceClientProxy client = new ServiceClientProxy(
				APIUrls.getClientSSOAuthenticatedURL(), false, false);
		client.doHttpsPost(MapTool.createMapWith(new String[][] {
						{ "client_id", userOAuthInfo.clientId },
						{ "client_secret", userOAuthInfo.clientSecret },
						{ "keep_secret", "client" },
						{ "grant_type", "authorization_code" },
						{ "code", ssoCode },
                        { "access_token", oauthToken.getAccess_token() },
                        { "redirect_uri", userOAuthInfo.redirectURI } }),
						new GeneralCallbackWrapper(callback) {

                            @Override
							public void onSuccess(Object result) {
								handleSsoToken((OAuthToken)result);
							}

							public void handleSsoToken(OAuthToken ssoToken) {
								if (callback != null) {
									callback.onSuccess(ssoToken);
								}
							}

                            // On expired_token or invalid_token the access token is refreshed and
                            // sso is retried with the same code; any other error goes straight to
                            // the caller.
                            @Override
                            public void onServiceException(ServiceException exception) {
                                String errCode = exception.getError();
                                if ("expired_token".equals(errCode)
                                        || "invalid_token".equals(errCode)) {
                                    Callback<OAuthToken> wrapper = new GeneralCallbackWrapper(callback) {

										@Override
										public void onSuccess(Object result) {
											handleRefreshedToken((OAuthToken)result);
										}

										public void handleRefreshedToken(OAuthToken refreshedToken) {
											// The retried call reads oauthToken afresh, so it
											// sends whatever access token the refresh left there.
											sso(ssoCode, callback);
										}
									};
                                    refreshAccessToken(wrapper);
                                } else {
                                    if (callback != null) {
                                        callback.onServiceException(exception);
                                    }
                                }
                            }
                        });
	}

	/**
	 * Blocking call that posts the access token and reads the "value" entry of the map response as
	 * a login URL. It throws invalid_request before any request when no access token is held.
	 */
	@Override
	public String exchangeWeTaoSsoUrl(String redirectUrl) throws ServiceException,
			NetworkException {
		if (oauthToken == null || oauthToken.getAccess_token() == null) {
			throw new ServiceException("invalid_request", "access token is missing.");
		}
		ServiceClientProxy client = new ServiceClientProxy(
				APIUrls.getExchangeWeTaoSSOURL(), false,
				false);
		Map<String,String> value = (Map<String, String>) client.doHttpsPost(MapTool.createMapWith(new String[][] {
				{ "access_token", oauthToken.getAccess_token() }}), TypeInfo.createNormalType(Map.class));
		if (value != null) {
			String ssoUrl = value.get("value");
			if (ssoUrl != null && !"".equals(ssoUrl)) {
				// The redirect URL is appended without encoding. For example, "u?a=1" with "r"
				// gives "u?a=1&loginFrom=selrovel&TPL_redirect_url=r". When there is no value, the
				// result is "".
				return ssoUrl + "&loginFrom=selrovel&TPL_redirect_url=" + redirectUrl;
			}
		}
		return "";
	}
}
