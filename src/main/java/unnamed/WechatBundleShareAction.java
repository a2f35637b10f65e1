/*
 * Sends the Bundle handed to doShare, unchanged, to a WeChat chat through shareToSession, under
 * the WeChat friend unit info.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

/**
 * 微信 bundle 方式分享到朋友
 */
public class WechatBundleShareAction extends AbstractImageShareUnit {

    public WechatBundleShareAction(Context context) {
        super(context, new ShareUnitFactory(context).weixinFriend());
    }

    @Override
    public void doShare(ShareContent shareInfo, Bundle bundle) {
        ShareManager.getInstance().getWechatExecutor().shareToSession(bundle);
    }
}
