package android.taobao.common;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.apirequest.IEcodeProvider;
import android.taobao.apirequest.TaoApiRequest;

import unnamed.ImagePool;

/**
 * 淘宝SDK对外提供接口
 */
public class TaoSDK {

    private TaoSDK() {

    }

    /**
     * 初始化SDK(MTOP接口)
     * 
     * @param context
     *            上下文
     * @param globalBaseURL
     *            mtop接口网关地址
     * @param _appKey
     *            app key
     */
    public static void init(Context context, String globalBaseURL,
            String _appKey) {
        SDKConfig.getInstance()
                .setGlobalContext(context)
                .setGlobalBaseUrl(globalBaseURL)
                .setGlobalAppkey(_appKey);
        initCommonComponent(context);
    }

    /**
     * 初始化SDK
     * 
     * @param context
     * @param globalBaseURL
     * @param _appKey
     * @param useAgent
     * @param picPattern
     */
    public static void init(Application context, String globalBaseURL,
            String _appKey, String useAgent, String picPattern) {
        SDKConfig.getInstance()
                .setGlobalContext(context)
                .setGlobalBaseUrl(globalBaseURL)
                .setGlobalAppkey(_appKey);
        initCommonComponent(context);
        // 初始化图片框架
        ImagePool.getInstance().init(context, useAgent, picPattern);
    }

    /**
     * 初始化SDK(TOP接口)
     * 
     * @param context
     *            上下文
     * @param _appKey
     *            app key
     * @param appsecret
     *            appsecret
     * @param topBaseURL
     *            top的接口
     * @param ttid
     *            渠道
     * @param ecodeProvider
     *            获取Ecode的接口
     */
    public static void init(Context context, String _appKey, String appsecret,
            String topBaseURL, String ttid, IEcodeProvider ecodeProvider) {
        SDKConfig.getInstance().setGlobalContext(context)
                .setGlobalAppkey(_appKey)
                .setGlobalBaseUrl(topBaseURL)
                .setGlobalIEcodeProvider(ecodeProvider)
                .setGlobalTTID(ttid)
                .setGlobalAppSecret(appsecret);
        initCommonComponent(context);
    }

    /**
     * 初始化SDK(TOP接口)
     * @param context
     *            上下文
     * @param _appKey
     *            app key
     * @param appSecret
     *            appsecret
     * @param topBaseURL
     *            top的接口
     * @param ttid
     *            渠道
     * @param ecodeProvider
     *            获取Ecode的接口
     * @param secretAlgoSaveFileRootDir  文件存储的根目录
     */
    public static void init(Context context, String _appKey, String appSecret, String topBaseURL, String ttid,
                            IEcodeProvider ecodeProvider, String secretAlgoSaveFileRootDir) {
        SDKConfig.getInstance().setGlobalContext(context)
                .setGlobalAppkey(_appKey)
                .setGlobalBaseUrl(topBaseURL)
                .setGlobalIEcodeProvider(ecodeProvider)
                .setGlobalTTID(ttid)
                .setGlobalAppSecret(appSecret)
                .setGlobalSaveFileRootDir(secretAlgoSaveFileRootDir);
        initCommonComponent(context);
    }

    /**
     * 初始化SDK底层的公用组件
     * 
     * @param context
     */
    private static void initCommonComponent(Context context) {
        TaoApiRequest.init(context);
        ApiRequestMgr.getInstance()
                .init(context);
        android.taobao.apirequest.SecurityManager.getInstance()
                .init((ContextWrapper)context);
    }

    public static void destroy() {
        ApiRequestMgr.getInstance()
                .destroy();
    }
}
