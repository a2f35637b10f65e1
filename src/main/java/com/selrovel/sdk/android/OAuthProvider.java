/*
 * Methods that take a Callback report their result through it, while exchangeWeTaoSsoUrl and the
 * no-argument refreshAccessToken return directly or throw ServiceException or NetworkException.
 * Selrovel.init builds the implementation from a UserOAuthInfo, an OAuthTokenStore and an
 * OAuthLifcycleListener. getOAuthInfo, getOAuthTokenStore and getOAuthLifcycleListener hand those
 * same objects back, and the string constants are shared key names.
 */
package com.selrovel.sdk.android;

import android.content.Context;

import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.oauth.OAuthSso;
import com.selrovel.sdk.android.spi.oauth.OAuthToken;
import com.selrovel.sdk.android.spi.oauth.UserOAuthInfo;

/**
 * Contract for sign-in, registration and token handling; Selrovel exposes one instance through
 * currentOAuthProvider.
 */
public interface OAuthProvider {

    //参数定义
    public static final String ACCESS_TOKEN         = "access_token";
    public static final String REFRESH_TOKEN        = "refresh_token";
    public static final String EXPIRES_IN           = "expires_in";
    public static final String ATTACH               = "attach";

    public static final String CLIENT_ID            = "YOUR_CLIENT_ID";
    public static final String SECRET               = "YOUR_CLIENT_SECRET";

    public static final String SIGN_TOKEN_TIME      = "sign_token_time";
    public static final String SIGN_TOKEN_SECRET    = "sign_token_secret";


	/**
	 * Persistence for the current OAuthToken, supplied by the app through Selrovel.init, with
	 * three operations: store, load and remove.
	 */
	public interface OAuthTokenStore {
		public void store(OAuthToken token);
		public OAuthToken load();
		public void remove();
	}

    public interface OAuthLifcycleListener {
		/**
		 * Receives a Selrovel.RedoTask, an object whose single no-argument redo method the
		 * listener can invoke.
		 */
		public void onAccessTokenExpired(Selrovel.RedoTask redoTask);

		public void onRefreshTokenExpired();

		public void onAccessTokenInvalid();

        public void userBlocked();

        public void userInBlackList();
    }
    
    /**
     * Returns the UserOAuthInfo that was passed to Selrovel.init when this provider was built.
     */
    public UserOAuthInfo getOAuthInfo();

	/**
	 * Outcome of authorize: onSuccess carries the new token, onReject takes no argument and
	 * onDenied carries a reason string.
	 */
	public interface AuthorizeCallback {
		public void onSuccess(OAuthToken token);

		public void onReject();

		public void onDenied(String reason);
	}

	public void authorize(Context context);

	public void authorize(Context context, AuthorizeCallback authorizeCallback);

	public void mobileRegister(final String mobile, final String token, final String passwd, final String name, final String avatarBig, final String utdid,
                               final String security_token, final String gender, final Callback<OAuthToken> callback);

	/**
	 * Takes thirteen positional strings followed by the callback. Selrovel.login forwards them in
	 * this exact order, so a change here must be matched there and in every implementation.
	 */
	public void login(final String loginType, final String username, final String password,
                      final String token, final String uid, final String utdid, final String security_token
					, final String smsCode,final  String name, final String avatar, final String session_id,
					  final String auth_img_code, final String gender
            , final Callback<OAuthToken> callback);

	public void resetPassword(final String token, final String newPassword, final String utdid,
							  final String security_token, final Callback<OAuthToken> callback);
	
	public void sso(final String weTaoSsoUrl,final Callback<OAuthToken> callback);
	
	/**
	 * perpareToSso delivers an OAuthSso through its callback, while sso takes a URL and delivers
	 * an OAuthToken.
	 */
	public void perpareToSso(final Callback<OAuthSso> callback);
	
	public String exchangeWeTaoSsoUrl(final String weTaoSsoUrl) throws ServiceException, NetworkException;
	
    public OAuthToken getOAuthToken();
    
    public OAuthTokenStore getOAuthTokenStore();
    
    public OAuthLifcycleListener getOAuthLifcycleListener();
    
    public void logout();

	/**
	 * asynchronously refreshes the access token
	 */
    public void refreshAccessToken(final Callback<OAuthToken> callback);

	/**
	 * synchronously refreshes the access token
	 */
	public void refreshAccessToken() throws ServiceException, NetworkException;

}
