/*
 * Hands the title, content, link and remote picture URL to shareToQq on the executor from
 * getQqExecutor, using the unit info from qqFriend. No value is checked here, so null or empty
 * fields reach the executor unchanged.
 */
package unnamed;

import android.content.Context;

public class MessageShareUnit extends ShareUnit {

    private Context context;

    public MessageShareUnit(Context context) {
        super(new ShareUnitFactory(context).qqFriend());
        this.context = context;

    }

    @Override
    public void share(ShareContent shareInfo) {
        String shareTitle = shareInfo.getTitle();
        String shareIntro = shareInfo.getContent();
        String shareUrl = shareInfo.getLinkUrl();
        String shareImgUrl = shareInfo.getPictureUrl();
        ShareManager manager = ShareManager.getInstance();
        manager.getQqExecutor(context).shareToQq(shareTitle, shareIntro, shareUrl, shareImgUrl, null);
    }
}
