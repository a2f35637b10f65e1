package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 分享到外部应用（微博、微信、QQ、美拍）所用的应用标识。服务端下发的值（见
 * {@link com.alibaba.android.babylon.push.settingpush.ShareKeyPushHandler}）经 setter 保存，
 * 新建的 AppConfig 读出上次保存的值；从未下发过的为空串。
 */
public class AppConfig implements AppConfigProvider {

    private static final String PREFS = "share_app_keys";
    private static final String KEY_SINA = "sina_app_key";
    private static final String KEY_WEIXIN = "weixin_app_id";
    private static final String KEY_QQ = "qq_app_id";
    private static final String KEY_MEIPAI = "meipai_app_id";

    /**
     * 微博开放平台为未指定回调页的应用提供的默认授权回调页。
     */
    private static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String WEIBO_SCOPE = "";

    private final SharedPreferences prefs;

    public AppConfig(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setSinaAppKey(String key) {
        prefs.edit().putString(KEY_SINA, key).apply();
    }

    public void setWxAppId(String appId) {
        prefs.edit().putString(KEY_WEIXIN, appId).apply();
    }

    public void setQqAppId(String appId) {
        prefs.edit().putString(KEY_QQ, appId).apply();
    }

    public void setMeipaiAppId(String appId) {
        prefs.edit().putString(KEY_MEIPAI, appId).apply();
    }

    @Override
    public String getWeiboAppKey() {
        return prefs.getString(KEY_SINA, "");
    }

    @Override
    public String getWeiboRedirectUrl() {
        return WEIBO_REDIRECT_URL;
    }

    @Override
    public String getWeiboScope() {
        return WEIBO_SCOPE;
    }

    @Override
    public String getWechatAppId() {
        return prefs.getString(KEY_WEIXIN, "");
    }

    @Override
    public String getQqAppId() {
        return prefs.getString(KEY_QQ, "");
    }

    @Override
    public String getMeipaiAppKey() {
        return prefs.getString(KEY_MEIPAI, "");
    }
}
