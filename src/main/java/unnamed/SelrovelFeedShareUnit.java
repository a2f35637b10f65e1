/*
 * Posts the content as an SDK message of kind "DYNAMIC2" through an implicit intent. Title, source
 * and the tracked link are resolved as in the chat unit. A non-empty appURL is also set as the
 * message activity. Unlike the chat unit, shareTo and shareKey go on the intent itself, and no
 * package restriction is set.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.selrovel.sdk.message.IILWMessage;
import com.selrovel.sdk.message.LWMessage;
import com.selrovel.sdk.openapi.LWAPIFactory;
import com.selrovel.sdk.service.LWAPIService;

/**
 * Posts the content as a feed item via the "com.alibaba.android.bbl.selrovel.feeds.share" action.
 */
public class SelrovelFeedShareUnit extends AbstractShareUnit {

    public SelrovelFeedShareUnit(Context context) {
        super(context, new ShareUnitFactory(context).babylonPost());
    }

    @Override
    public void share(ShareContent shareInfo) {
        String bbl_share_title = null;
        if (shareInfo.getExtension() != null) {
            bbl_share_title = shareInfo.getExtension().get("inc_title");
        }
        if (TextUtils.isEmpty(bbl_share_title)) {
            bbl_share_title = shareInfo.getTitle();
        }

        String source = null;
        if (shareInfo.getExtension() != null) {
            source = shareInfo.getExtension().get("SOURCE");
        }

        IILWMessage postMsg = LWAPIFactory.createComMessage(
                bbl_share_title,
                shareInfo.getContent(),
                "",
                shareInfo.getLinkUrl(),
                null,
                "",
                shareInfo.getPictureUrl(),
                source,
                "DYNAMIC2"
        );
        Intent intentShare = new Intent();
        // No package is set, so resolution of this action isn't limited to this app.
        intentShare.setAction("com.alibaba.android.bbl.selrovel.feeds.share");
        postMsg.setAppkey(LWAPIService.sSelrovelToken);
        postMsg.setSecret(LWAPIService.sSelrovelSercetID);
        postMsg.setMessageType(6);
        String appURL = getExtra("appURL", shareInfo);
        // A non-empty appURL becomes the message activity, so the bundle built below carries it;
        // it is also added as an intent extra further down.
        if (!TextUtils.isEmpty(appURL))
            ((LWMessage) postMsg).setMessageActivity(appURL);
        LWMessage lwMessage = (LWMessage) postMsg;
        lwMessage.setMessageLinkUrl(buildShareUrl(shareInfo));
        Bundle bundle = lwMessage.toBundle();
        // putExtras at the end adds the message bundle on top of these extras, so a same-named
        // bundle key would win.
        intentShare.putExtra("shareTo", "POST");

        String shareFrom = null;
        if (shareInfo.getExtension() != null) {
            shareFrom = shareInfo.getExtension().get("share_from");
        }
        if (shareFrom != null) {
            intentShare.putExtra("shareFrom", shareFrom);
        }

        if (!TextUtils.isEmpty(appURL)) {
            intentShare.putExtra("appURL", appURL);
        }
        // The extra is put even when the share key is null.
        intentShare.putExtra("shareKey", shareInfo.getShareKey());
        intentShare.putExtras(bundle);
        context.startActivity(intentShare);
    }
}
