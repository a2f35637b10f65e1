package unnamed;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.selrovel.openapi.model.UserVO;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The signed-in user, as the login screens store it in the default preferences
 * ({@link PreferenceUtils}): "uid", "loginId", "access_token", "userAvatar", "hasLwPassword",
 * and the name, mobile and taobao nick written through {@link #encrypt(String)}. Logout removes
 * "access_token", so {@link #isLoggedIn()} turns false while the profile keys stay for the next
 * login screen.
 */
public class UserSession {

    private static final String KEY_UID = "uid";
    private static final String KEY_LOGIN_ID = "loginId";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_NAME = "name";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_AVATAR = "userAvatar";
    private static final String KEY_TAOBAO_NICK = "taobaoNick";
    private static final String KEY_HAS_PASSWORD = "hasLwPassword";
    private static final String KEY_COVER = "userCover";

    /**
     * Key of the stored profile texts. Changing it makes stored names unreadable (they then read
     * as empty until the next login writes them again).
     */
    private static final byte[] aesKey = "selrovel.session".getBytes();

    private static UserSession instance;

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    private UserSession() {
    }

    /**
     * Encrypts a profile text for the preferences; null is stored as an empty text.
     */
    public static String encrypt(String plain) {
        if (plain == null) {
            plain = "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            return Base64.encodeToString(cipher.doFinal(plain.getBytes("utf-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            Logger2.debug("UserSession", "encrypt failed", e);
            return "";
        }
    }

    /**
     * Reads back a text stored by {@link #encrypt(String)}; a missing or unreadable value gives
     * null.
     */
    private static String decrypt(String stored) {
        if (TextUtils.isEmpty(stored)) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            return new String(cipher.doFinal(Base64.decode(stored, Base64.NO_WRAP)), "utf-8");
        } catch (Exception e) {
            Logger2.debug("UserSession", "decrypt failed", e);
            return null;
        }
    }

    private SharedPreferences prefs() {
        return PreferenceUtils.getInstance().getPreferences();
    }

    private String getString(String key) {
        return prefs().getString(key, null);
    }

    public String getUid() {
        return getString(KEY_UID);
    }

    /**
     * Written with commit(), before the profile keys, so the next screen already reads the new
     * uid.
     */
    public void setUid(String uid) {
        prefs().edit().putString(KEY_UID, uid).commit();
    }

    public String getUserId() {
        return getUid();
    }

    public String getCurrentUserId() {
        return getUid();
    }

    /**
     * The account typed at login (phone number or taobao account).
     */
    public String getLoginId() {
        return getString(KEY_LOGIN_ID);
    }

    public String getAccessToken() {
        return getString(KEY_ACCESS_TOKEN);
    }

    /**
     * True while a token and the uid it belongs to are stored.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getAccessToken()) && !TextUtils.isEmpty(getUid());
    }

    public String getName() {
        return decrypt(getString(KEY_NAME));
    }

    public String getMobile() {
        return decrypt(getString(KEY_MOBILE));
    }

    public String getTaobaoNick() {
        return decrypt(getString(KEY_TAOBAO_NICK));
    }

    public String getAvatar() {
        return getString(KEY_AVATAR);
    }

    public String getUserAvatar() {
        return getAvatar();
    }

    /**
     * A missing flag counts as true, as the login screen stores it.
     */
    public boolean hasLwPassword() {
        return prefs().getBoolean(KEY_HAS_PASSWORD, true);
    }

    /**
     * An account signed in with a taobao nick rather than a phone number: the login id is not a
     * number (a leading '+' and one dash after the country code aside, as in "+86-13800000003").
     */
    public boolean isTaobaoAccount() {
        String loginId = getLoginId();
        if (TextUtils.isEmpty(loginId)) {
            return !TextUtils.isEmpty(getTaobaoNick());
        }
        return !loginId.matches("\\+?[0-9]+(-[0-9]+)?");
    }

    /**
     * The account shown for an own account: the bound mobile, else the login id.
     */
    public String getLwAccount() {
        String mobile = getMobile();
        if (!TextUtils.isEmpty(mobile)) {
            return mobile;
        }
        return getLoginId();
    }

    /**
     * Whether the signed-in user chats as a momo (a stranger chat) rather than among friends; the
     * chat screen tracks its burn-mode switch under "momo" or "friend" with it. Momo sessions are
     * not kept by this client (the chat settings push drops them and nothing stores a momo
     * account), so the user is always among friends.
     */
    public boolean isMomo() {
        return false;
    }

    public String getCover() {
        return getString(KEY_COVER);
    }

    public String getUserCover() {
        return getCover();
    }

    public void setCover(String url) {
        prefs().edit().putString(KEY_COVER, url).apply();
    }

    /**
     * The signed-in user as the message and post senders carry it.
     */
    public UserInfo getUserInfo() {
        return new UserInfo(getUid(), getName(), getAvatar());
    }

    public UserVO getUserVO() {
        UserVO user = new UserVO();
        user.setId(getUid());
        user.setName(getName());
        user.setAvatar(getAvatar());
        return user;
    }
}
