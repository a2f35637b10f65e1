/*
 * Copies the content's link URL to the clipboard through ClipboardHelper, using the unit info from
 * dingdingCopyLink.
 */
package unnamed;

import android.content.Context;

public class BrowserShareUnit extends ShareUnit {

    private Context context;

    public BrowserShareUnit(Context context) {
        super(new ShareUnitFactory(context).dingdingCopyLink());
        this.context = context;
    }

    @Override
    public void share(ShareContent shareInfo) {
        ClipboardHelper.copyToClipboard(this.context, shareInfo.getLinkUrl());
    }
}
