/*
 * In doShare, puts the content text under "title" in the given Bundle and sends it to the WeChat
 * timeline with shareToTimeline.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

/**
 * 微信 bundle 方式分享到朋友圈
 */
public class SinaBundleShareAction extends AbstractImageShareUnit {

    public SinaBundleShareAction(Context context) {
        super(context, new ShareUnitFactory(context).weixinCircle());
    }

    @Override
    public void doShare(ShareContent shareInfo, Bundle bundle) {
        // The content, not the title, is what goes under "title".
        bundle.putString("title", shareInfo.getContent());
        ShareManager.getInstance().getWechatExecutor().shareToTimeline(bundle);
    }
}
