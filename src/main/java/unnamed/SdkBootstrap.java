package unnamed;

import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.selrovel.sdk.android.OAuthProvider;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.etag.DefaultETagProvider;
import com.selrovel.sdk.android.spi.oauth.OAuthToken;
import com.selrovel.sdk.android.spi.oauth.UserOAuthInfo;

import org.json.JSONObject;

import java.util.Map;

/**
 * Sets up the API client at start: the app's OAuth client, the token kept in the default
 * preferences (where UserSession and logout read it), ETags in memory, the SDK's statistics
 * through UtTracker, and what happens when the server refuses the token: a refresh with the
 * refresh token, else sign-out through the auth failure listener.
 */
public class SdkBootstrap {

    private static final String TAG = "SdkBootstrap";

    private static final String KEY_ACCESS_TOKEN = OAuthProvider.ACCESS_TOKEN;
    private static final String KEY_REFRESH_TOKEN = OAuthProvider.REFRESH_TOKEN;
    private static final String KEY_EXPIRES_IN = OAuthProvider.EXPIRES_IN;
    private static final String KEY_ATTACH = "token_attach";
    private static final String KEY_SIGN_SECRET = OAuthProvider.SIGN_TOKEN_SECRET;
    private static final String KEY_SIGN_TIME = OAuthProvider.SIGN_TOKEN_TIME;

    private static SdkBootstrap instance;

    private AuthFailureListener authFailureListener;

    public static synchronized SdkBootstrap getInstance() {
        if (instance == null) {
            instance = new SdkBootstrap();
        }
        return instance;
    }

    private SdkBootstrap() {
    }

    /**
     * Needs PreferenceUtils to hold the context already.
     */
    public void init(Application application, AuthFailureListener listener) {
        this.authFailureListener = listener;
        UserOAuthInfo oauthInfo = new UserOAuthInfo(OAuthProvider.CLIENT_ID, OAuthProvider.SECRET, null);
        Selrovel.init(oauthInfo, new PreferenceTokenStore(), new LifecycleListener(), new DefaultETagProvider(),
                UtTracker.getSdk(), application);
    }

    /**
     * The listener finishes the open screens and shows the login screen.
     */
    private void signOut() {
        Logger2.info(TAG, "token refused, signing out");
        if (authFailureListener != null) {
            authFailureListener.onAuthFailed(null);
        }
    }

    /**
     * The token in the default preferences, under the keys logout removes.
     */
    static final class PreferenceTokenStore implements OAuthProvider.OAuthTokenStore {

        @Override
        public void store(OAuthToken token) {
            if (token == null) {
                remove();
                return;
            }
            SharedPreferences.Editor editor = PreferenceUtils.getInstance().getEditor();
            editor.putString(KEY_ACCESS_TOKEN, token.getAccess_token())
                    .putString(KEY_REFRESH_TOKEN, token.getRefresh_token())
                    .putString(KEY_EXPIRES_IN, token.getExpires_in())
                    .putString(KEY_SIGN_SECRET, token.getSign_token_secret())
                    .putString(KEY_SIGN_TIME, token.getSign_token_time());
            Map<String, Object> attach = token.getAttach();
            if (attach != null) {
                editor.putString(KEY_ATTACH, new JSONObject(attach).toString());
            } else {
                editor.remove(KEY_ATTACH);
            }
            editor.commit();
        }

        @Override
        public OAuthToken load() {
            SharedPreferences prefs = PreferenceUtils.getInstance().getPreferences();
            String accessToken = prefs.getString(KEY_ACCESS_TOKEN, null);
            if (TextUtils.isEmpty(accessToken)) {
                return null;
            }
            return new OAuthToken(accessToken, prefs.getString(KEY_REFRESH_TOKEN, null),
                    prefs.getString(KEY_EXPIRES_IN, null), prefs.getString(KEY_ATTACH, null),
                    prefs.getString(KEY_SIGN_SECRET, null), prefs.getString(KEY_SIGN_TIME, null));
        }

        @Override
        public void remove() {
            PreferenceUtils.getInstance().getEditor().remove(KEY_ACCESS_TOKEN).remove(KEY_REFRESH_TOKEN)
                    .remove(KEY_EXPIRES_IN).remove(KEY_ATTACH).remove(KEY_SIGN_SECRET).remove(KEY_SIGN_TIME)
                    .commit();
        }
    }

    /**
     * An expired access token is refreshed and the refused call made again; a refused refresh
     * token, an invalid token or a blocked account signs the user out.
     */
    final class LifecycleListener implements OAuthProvider.OAuthLifcycleListener {

        @Override
        public void onAccessTokenExpired(final Selrovel.RedoTask redoTask) {
            Selrovel.currentOAuthProvider().refreshAccessToken(new SelrovelApiCallback<OAuthToken>() {
                @Override
                public void onSuccess(OAuthToken token) {
                    if (redoTask != null) {
                        redoTask.redo();
                    }
                }

                @Override
                public void onServiceException(com.selrovel.sdk.android.exception.ServiceException exception) {
                    signOut();
                }
            });
        }

        @Override
        public void onRefreshTokenExpired() {
            signOut();
        }

        @Override
        public void onAccessTokenInvalid() {
            signOut();
        }

        @Override
        public void userBlocked() {
            signOut();
        }

        @Override
        public void userInBlackList() {
            signOut();
        }
    }
}
