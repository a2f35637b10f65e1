/*
 * A raw Action1 built by AbstractImageShareUnit.share for the loader's completion callback. On
 * call it casts its argument to Bitmap and passes it, with the stored bundle and content, to
 * attachThumb. attachThumb makes the thumbnail, recycles the bitmap and runs doShare.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Bundle;

import rx.functions.Action1;

final class ShareSuccessAction implements Action1 {

    private final AbstractImageShareUnit owner;
    private final Bundle bundle;
    private final ShareContent shareInfo;

    private ShareSuccessAction(AbstractImageShareUnit owner, Bundle bundle, ShareContent shareInfo) {
        this.owner = owner;
        this.bundle = bundle;
        this.shareInfo = shareInfo;
    }

    public static Action1 create(AbstractImageShareUnit owner, Bundle bundle, ShareContent shareInfo) {
        return new ShareSuccessAction(owner, bundle, shareInfo);
    }

    @Override
    public void call(Object o) {
        // A non-Bitmap argument throws ClassCastException here.
        owner.attachThumb(bundle, shareInfo, (Bitmap) o);
    }
}
