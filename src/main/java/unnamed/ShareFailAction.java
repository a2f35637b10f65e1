/*
 * An Action0 created by AbstractImageShareUnit.share that stores the unit, its bundle and the
 * content. On call it hands them to attachDefaultThumb, which adds the built-in icon thumbnail and
 * runs doShare. It runs on loader failure or cancellation, or when there is no picture URL.
 */
package unnamed;

import android.os.Bundle;

import rx.functions.Action0;

final class ShareFailAction implements Action0 {

    private final AbstractImageShareUnit owner;

    private final Bundle bundle;

    private final ShareContent shareInfo;

    private ShareFailAction(AbstractImageShareUnit owner, Bundle bundle, ShareContent shareInfo) {
        this.owner = owner;
        this.bundle = bundle;
        this.shareInfo = shareInfo;
    }

    public static Action0 create(AbstractImageShareUnit owner, Bundle bundle, ShareContent shareInfo) {
        return new ShareFailAction(owner, bundle, shareInfo);
    }

    @Override
    public void call() {
        owner.attachDefaultThumb(bundle, shareInfo);
    }
}
