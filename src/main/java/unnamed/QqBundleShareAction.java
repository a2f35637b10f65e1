/*
 * Uses the same Bundle layout as QZoneBundleShareAction but sends it with shareToTimeline under
 * the WeChat circle unit. Type 5 carries the link; type 2 carries either imgPath or the bitmap
 * under "icon".
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * 微信 bundle 方式分享到朋友圈
 */
public class QqBundleShareAction extends ShareUnit {

    public QqBundleShareAction(Context context) {
        super(new ShareUnitFactory(context).weixinCircle());
    }

    @Override
    public void share(ShareContent shareInfo) {
        final String title = shareInfo.getTitle();
        final String content = shareInfo.getContent();
        final String link = shareInfo.getLinkUrl();
        final String tempPicPath = shareInfo.getLocalImagePath();
        final Bitmap shareBitmap = shareInfo.getBitmap();
        // Returns with nothing shared when no bitmap is given, because "thumb" is always built
        // from it.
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
            // A non-null local path takes precedence over the in-memory bitmap for the image.
            if (tempPicPath != null) {
                bundle.putString("imgPath", tempPicPath);
            } else {
                bundle.putParcelable("icon", shareBitmap);
            }
        }
        ShareManager.getInstance().getWechatExecutor().shareToTimeline(bundle);
        // The bitmap is recycled once shareToTimeline returns, so the caller must not reuse it.
        if (shareBitmap != null) {
            shareBitmap.recycle();
        }
    }
}
