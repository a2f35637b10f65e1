/*
 * Builds a Bundle from a ShareContent and passes it to the WeChat executor's shareToSession. With
 * a link, it is a type 5 share carrying the url. Without one, it is a type 2 image share that uses
 * the local image path when set and the bitmap otherwise.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * 微信 bundle 方式分享给朋友
 */
public class QZoneBundleShareAction extends ShareUnit {

    public QZoneBundleShareAction(Context context) {
        super(new ShareUnitFactory(context).weixinFriend());
    }

    @Override
    public void share(ShareContent shareInfo) {
        final String title = shareInfo.getTitle();
        final String content = shareInfo.getContent();
        final String link = shareInfo.getLinkUrl();
        final String tempPicPath = shareInfo.getLocalImagePath();
        final Bitmap shareBitmap = shareInfo.getBitmap();
        // The bitmap is required in both branches, because the thumbnail bytes always come from
        // it.
        if (shareBitmap == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("desc", content);
        bundle.putByteArray("thumb", BitmapThumbnailer.createThumbnailBytes(shareBitmap, 20, 100.0F, 100.0F));
        if (link != null) {
            bundle.putInt("type", 5);
            bundle.putString("url", link);
        } else {
            bundle.putInt("type", 2);
            if (tempPicPath != null) {
                bundle.putString("imgPath", tempPicPath);
            } else {
                bundle.putParcelable("icon", shareBitmap);
            }
        }
        ShareManager.getInstance().getWechatExecutor().shareToSession(bundle);
        // The caller's bitmap is recycled once the bundle has been handed off.
        if (shareBitmap != null) {
            shareBitmap.recycle();
        }
    }
}
