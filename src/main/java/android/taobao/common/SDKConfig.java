package android.taobao.common;

import android.content.Context;
import android.taobao.apirequest.IEcodeProvider;

/**
 * The SDK's global settings, set once by TaoSDK.init and read by the API requests.
 */
public class SDKConfig {

    private static final SDKConfig sInstance = new SDKConfig();

    private Context globalContext;
    private String globalBaseUrl;
    private String globalAppkey;
    private String globalAppSecret;
    private String globalTTID;
    private String globalSaveFileRootDir;
    private IEcodeProvider globalIEcodeProvider;

    private SDKConfig() {
    }

    public static SDKConfig getInstance() {
        return sInstance;
    }

    public SDKConfig setGlobalContext(Context context) {
        globalContext = context;
        return this;
    }

    public SDKConfig setGlobalBaseUrl(String baseUrl) {
        globalBaseUrl = baseUrl;
        return this;
    }

    public SDKConfig setGlobalAppkey(String appkey) {
        globalAppkey = appkey;
        return this;
    }

    public SDKConfig setGlobalAppSecret(String appSecret) {
        globalAppSecret = appSecret;
        return this;
    }

    public SDKConfig setGlobalTTID(String ttid) {
        globalTTID = ttid;
        return this;
    }

    public SDKConfig setGlobalSaveFileRootDir(String rootDir) {
        globalSaveFileRootDir = rootDir;
        return this;
    }

    public SDKConfig setGlobalIEcodeProvider(IEcodeProvider provider) {
        globalIEcodeProvider = provider;
        return this;
    }

    public Context getGlobalContext() {
        return globalContext;
    }

    public String getGlobalBaseUrl() {
        return globalBaseUrl;
    }

    public String getGlobalAppkey() {
        return globalAppkey;
    }

    public String getGlobalAppSecret() {
        return globalAppSecret;
    }

    public String getGlobalTTID() {
        return globalTTID;
    }

    public String getGlobalSaveFileRootDir() {
        return globalSaveFileRootDir;
    }

    public IEcodeProvider getGlobalIEcodeProvider() {
        return globalIEcodeProvider;
    }
}
