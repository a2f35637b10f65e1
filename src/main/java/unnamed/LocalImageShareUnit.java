/*
 * Shares a local image file through the executor from getQqExecutor, using the unit info from
 * qqFriend.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

public class LocalImageShareUnit extends ShareUnit {
    private Context context;

    public LocalImageShareUnit(Context context) {
        super(new ShareUnitFactory(context).qqFriend());
        this.context = context;
    }

    @Override
    public void share(ShareContent shareInfo) {
        String shareTitle = shareInfo.getTitle();
        String shareIntro = shareInfo.getContent();
        String shareUrl = shareInfo.getLinkUrl();
        String shareImgUrl = shareInfo.getLocalImagePath();
        // Without a local image path nothing is shared. A non-null link, even an empty one, sends
        // the title, intro and link with the image through shareToQq; only a null link falls back
        // to shareImageToQq.
        if (TextUtils.isEmpty(shareImgUrl)) {
            return;
        } else if (shareUrl != null) {
            ShareManager.getInstance().getQqExecutor(context).shareToQq(shareTitle, shareIntro, shareUrl, shareImgUrl, null);
        } else {
            ShareManager.getInstance().getQqExecutor(context).shareImageToQq(shareImgUrl, null);
        }
    }
}
