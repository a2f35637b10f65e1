/*
 * Process-wide holder for the share executors. It is created by init and returned by getInstance,
 * which gives null before init has run. It keeps the config provider and the init Context. Weibo,
 * WeChat and QQ executors are created lazily and cached. Web and Meipai executors are built fresh
 * on every call with the caller's context. Calling init again replaces the instance and drops its
 * cached executors.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * share 管理器。
 */
public class ShareManager {
    private WeiboExecutor weiboExecutor;
    private WechatExecutor wechatExecutor;
    private QqExecutor qqExecutor;
    private Context context;
    private AppConfigProvider constants;
    private static ShareManager instance;

    private ShareManager(Context context, AppConfigProvider constants) {
        if(constants == null) {
            throw new IllegalArgumentException("constans 不能为null");
        }
        this.context = context;
        this.constants = constants;
    }

    public static void init(Context context, AppConfigProvider constants) {
        // Each call builds a new manager, so executors cached by the previous one are no longer
        // returned.
        instance = new ShareManager(context, constants);
    }

    public static ShareManager getInstance() {
        return instance;
    }

    /**
     * 微博 执行器
     */
    public WeiboExecutor getWeiboExecutor() {
        if (weiboExecutor == null) {
            // Built with the context given to init, not a per-call context, and reused afterwards.
            weiboExecutor = new WeiboExecutor(context, constants);
        }
        return weiboExecutor;
    }

    public WebExecutor getWebExecutor(Context context) {
        return new WebExecutor(context, constants);
    }

    /**
     * 美拍 执行器
     */
    public MeipaiExecutor getMeipaiExecutor(Context context) {
        return new MeipaiExecutor(context, constants);
    }

    /**
     * QQ 执行器
     */
    public QqExecutor getQqExecutor(Context context) {
        // After the first success the cached executor is returned and the context argument is
        // ignored, so later calls reuse the first Activity. A non-Activity context throws only
        // while nothing is cached.
        if (qqExecutor == null) {
            if (context instanceof Activity) {
                qqExecutor = new QqExecutor((Activity) context, constants);
            } else {
                throw new IllegalArgumentException("qq excutor need context as Activity");
            }
        }
        return qqExecutor;
    }

    /**
     * 微信 执行器
     */
    public WechatExecutor getWechatExecutor() {
        if (wechatExecutor == null) {
            wechatExecutor = new WechatExecutor(context, constants);
        }
        return wechatExecutor;
    }

}
