package unnamed;

/**
 * The keys the share executors identify the app with at each outside service.
 */
public interface AppConfigProvider {
    String getWeiboAppKey();

    String getWeiboRedirectUrl();

    String getWeiboScope();

    String getWechatAppId();

    String getQqAppId();

    String getMeipaiAppKey();
}
