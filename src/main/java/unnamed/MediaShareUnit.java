/*
 * Passes the title, intro, link and local image path to shareToQzone on the executor from
 * getQqExecutor, using the unit info from qqZone.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

public class MediaShareUnit extends ShareUnit {
    private Context context;

    public MediaShareUnit(Context context) {
        super(new ShareUnitFactory(context).qqZone());
        this.context = context;
    }

    @Override
    public void share(ShareContent shareInfo) {
        String shareTitle = shareInfo.getTitle();
        String shareIntro = shareInfo.getContent();
        String shareUrl = shareInfo.getLinkUrl();
        String shareImgUrl = shareInfo.getLocalImagePath();
        // Skipped only when both the local image path and the link are empty; either one alone is
        // enough, and the other is passed on as it is.
        if (TextUtils.isEmpty(shareImgUrl) && TextUtils.isEmpty(shareUrl)) {
            return;
        } else {
            ShareManager.getInstance().getQqExecutor(context).shareToQzone(shareTitle, shareIntro, shareUrl, shareImgUrl, null);
        }
    }
}
