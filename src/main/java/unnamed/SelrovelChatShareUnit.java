/*
 * Builds an SDK message of kind "SMS", turns it into a bundle and starts an activity with the
 * share action, limited to the app's own package. The title prefers the extension's "inc_title"
 * over the content title. The link set on the message is the tracked result of buildShareUrl,
 * which replaces the raw link given to the factory. shareFrom and appURL go directly on the
 * intent, while shareTo, shareKey and pubaccount go into the message bundle.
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
 * Sends the content into a chat conversation by starting this app's activity for the
 * "com.selrovel.recent.im.share.sdk" action.
 */
public class SelrovelChatShareUnit extends AbstractShareUnit {

    public SelrovelChatShareUnit(Context context) {
        super(context, new ShareUnitFactory(context).babylonFriend());
    }

    @Override
    public void share(ShareContent shareInfo) {
        String bbl_share_title = null;
        if (shareInfo.getExtension() != null) {
            bbl_share_title = shareInfo.getExtension().get("inc_title");
        }
        // A missing or empty "inc_title" falls back to getTitle.
        if (TextUtils.isEmpty(bbl_share_title)) {
            bbl_share_title = shareInfo.getTitle();
        }

        String source = null;
        if (shareInfo.getExtension() != null) {
            source = shareInfo.getExtension().get("SOURCE");
        }
        IILWMessage msg = LWAPIFactory.createComMessage(
                bbl_share_title,
                shareInfo.getContent(),
                "",
                shareInfo.getLinkUrl(),
                null,
                "",
                shareInfo.getPictureUrl(),
                source,
                "SMS"
        );
        Intent intentShare = new Intent();
        intentShare.setAction("com.selrovel.recent.im.share.sdk");
        // With the package set, only activities in this app can resolve the action.
        intentShare.setPackage(context.getPackageName());
        msg.setAppkey(LWAPIService.sSelrovelToken);
        msg.setSecret(LWAPIService.sSelrovelSercetID);
        msg.setMessageType(6);
        // The cast requires createComMessage to return an LWMessage; any other type throws
        // ClassCastException here.
        LWMessage lwMessage = (LWMessage) msg;
        // Replaces the raw link with the tracked one, which is an empty string when the content
        // has no link.
        lwMessage.setMessageLinkUrl(buildShareUrl(shareInfo));
        Bundle bundle = lwMessage.toBundle();
        bundle.putString("shareTo", "CONVERSATION");
        String shareKey = shareInfo.getShareKey();
        String shareFrom = getExtra("share_from", shareInfo);
        if (shareFrom != null) {
            intentShare.putExtra("shareFrom", shareFrom);
        }
        // Put even when the share key is null.
        bundle.putString("shareKey", shareKey);
        String pubaccount = getExtra("pubaccount", shareInfo);
        // Only the exact string "true" sets the flag; any other value leaves the key absent.
        if ("true".equals(pubaccount)) {
            bundle.putBoolean("pubaccount", true);
        }
        if (!TextUtils.isEmpty(getExtra("appURL", shareInfo))) {
            intentShare.putExtra("appURL", getExtra("appURL", shareInfo));
        }
        // The bundle is merged after shareFrom and appURL were added, so a same-named key in the
        // bundle would replace them.
        intentShare.putExtras(bundle);

        context.startActivity(intentShare);
    }
}
