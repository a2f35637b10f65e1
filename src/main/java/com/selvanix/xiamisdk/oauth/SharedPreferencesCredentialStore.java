/*
 * Persists OAuth2 credentials per user id in a private SharedPreferences file named from that id.
 * load copies the stored tokens and expiry into a Credential. store writes them back, either from
 * a Credential or from raw values with a relative lifetime. delete empties the user's file. Each
 * write commits synchronously before returning.
 */
package com.selvanix.xiamisdk.oauth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.CredentialStore;

import java.io.IOException;

/**
 * Stores credentials in the shared preferences "boas:user_auth:" + userId
 * (mode 0) under the keys access_token (String), refresh_token (String) and
 * expiration_mill (Long).
 */
public class SharedPreferencesCredentialStore implements CredentialStore {

	private static final String KEY_ACCESS_TOKEN = "access_token";

	private static final String KEY_REFRESH_TOEKN = "refresh_token";

	private static final String KEY_EXPIRATION_MILL = "expiration_mill";

	private Context mContext;

	public static final String USER_ID_NONE = "NONE";
	
	public static final String USER_THIRD_PARTY = "USER_THIRD_PARTY";

	public SharedPreferencesCredentialStore(Context context) {
		mContext = context;
	}

	/**
	 * For example, userId "42" maps to the file "boas:user_auth:42".
	 */
	private static String getName(String userId) {
		return "boas:user_auth:" + userId;
	}

	@Override
	public boolean load(String userId, Credential credential)
			throws IOException {
		String namespace = getName(userId);
		SharedPreferences auth = mContext.getSharedPreferences(namespace, Context.MODE_PRIVATE);
		// Values are copied into the credential even when load then returns false, so a partial
		// record still overwrites the credential's fields.
		credential.setAccessToken(auth.getString(KEY_ACCESS_TOKEN, null));
		credential.setExpirationTimeMilliseconds(auth.getLong(
				KEY_EXPIRATION_MILL, 0l));
		credential.setRefreshToken(auth.getString(KEY_REFRESH_TOEKN, null));
		// True only when all three values are present; a missing expiry reads as 0 and counts as
		// absent.
		return credential.getAccessToken() != null
				&& credential.getRefreshToken() != null
				&& credential.getExpirationTimeMilliseconds() != 0l;
	}

	@Override
	public void store(String userId, Credential credential) throws IOException {
		String namespace = getName(userId);
		SharedPreferences auth = mContext.getSharedPreferences(namespace, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = auth.edit();
		editor.putString(KEY_ACCESS_TOKEN, credential.getAccessToken());
		editor.putString(KEY_REFRESH_TOEKN, credential.getRefreshToken());
		Long expiration = credential.getExpirationTimeMilliseconds();
		if (expiration != null) {
			editor.putLong(KEY_EXPIRATION_MILL, expiration);
		} else {
			// Removing the key makes a later load read 0 and report false.
			editor.remove(KEY_EXPIRATION_MILL);
		}
		editor.commit();
	}

	public void store(String userId, String accessToken, String resfreshToken,
			long expires) {
		String namespace = getName(userId);
		SharedPreferences auth = mContext.getSharedPreferences(namespace, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = auth.edit();
		editor.putString(KEY_ACCESS_TOKEN, accessToken);
		editor.putString(KEY_REFRESH_TOEKN, resfreshToken);
		// expires is in seconds from now. With expires 3600 and a clock of 1000000 ms, the stored
		// expiry is 1000000 + 3600000 = 4600000 ms.
		editor.putLong(KEY_EXPIRATION_MILL, System.currentTimeMillis() + expires
				* 1000);
		editor.commit();
	}

	@Override
	public void delete(String userId, Credential credential) throws IOException {
		String namespace = getName(userId);
		SharedPreferences auth = mContext.getSharedPreferences(namespace, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = auth.edit();
		// Clears every key in this user's file; the credential argument is not read.
		editor.clear();
		editor.commit();
	}

}
