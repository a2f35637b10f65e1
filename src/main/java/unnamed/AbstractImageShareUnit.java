/*
 * Builds a share bundle, gets a thumbnail image for it and hands both to the subclass's doShare.
 * The bundle holds the title, description, type 5 and link. When a picture URL is present, share
 * asks ImageLoader to fetch it, and a loaded bitmap goes through ShareSuccessAction to
 * attachThumb. Loader failure, cancellation or an empty URL goes through ShareFailAction to
 * attachDefaultThumb instead. Each attach method adds "thumb" bytes to the same bundle and then
 * calls doShare, so doShare runs after the thumbnail step and at most once per share call.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.tools.FailReason;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * 使用AbstractImageShareUnit，需要使用缩略图支持
 */
public abstract class AbstractImageShareUnit extends ShareUnit {
    /**
     * Used to reach ImageLoader and resources, and checked in both attach methods so that no share
     * starts once a hosting activity is finishing.
     */
    private Context context;

    /**
     * Receives the bundle after its "thumb" byte array is in place; it is not called when the
     * context is an Activity that is finishing.
     */
    public abstract void doShare(ShareContent shareInfo, Bundle bundle);

    public AbstractImageShareUnit(Context context, ShareUnitInfo shareUnitInfo) {
        super(shareUnitInfo);
        this.context = context;
    }

    @Override
    public void share(final ShareContent shareInfo) {
        final String shareTitle = shareInfo.getTitle();
        final String shareIntro = shareInfo.getContent();
        final String shareUrl = shareInfo.getLinkUrl();
        String shareImgUrl = shareInfo.getPictureUrl();
        // One bundle is captured by both callbacks, so whichever path runs completes it with the
        // thumb key before doShare.
        final Bundle bundle = new Bundle();
        bundle.putString("title", shareTitle);
        bundle.putString("desc", shareIntro);
        bundle.putInt("type", 5);
        bundle.putString("url", shareUrl);
        final Action0 fail = ShareFailAction.create(this, bundle, shareInfo);//加载失败使用默认图标
        final Action1<Bitmap> success = ShareSuccessAction.create(this, bundle, shareInfo);
        if (!TextUtils.isEmpty(shareImgUrl)) {
            ImageLoader imageLoader = ImageLoader.getInstance(context);
            imageLoader.displayImage(shareImgUrl, new ImageLoadingAdapter() {

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    fail.call();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    fail.call();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    success.call(loadedImage);
                }
            });
        } else {
            fail.call();
        }
    }

    void attachDefaultThumb(Bundle bundle, ShareContent shareInfo) {
        // A non-Activity context always proceeds; an Activity context proceeds only while it isn't
        // finishing.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.selrovel_icon_v2);
            bundle.putByteArray("thumb", BitmapThumbnailer.createThumbnailBytes(thumb, 20, 100.0F, 100.0F));
            // The decoded icon is recycled once its thumbnail bytes exist, before doShare runs.
            thumb.recycle();
            doShare(shareInfo, bundle);
        }
    }

    void attachThumb(Bundle bundle, ShareContent shareInfo, Bitmap loadedImage) {
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            bundle.putByteArray("thumb", BitmapThumbnailer.createThumbnailBytes(loadedImage, 20, 100.0F, 100.0F));
            // The loader's bitmap is recycled here, so it must not be used after attachThumb
            // returns.
            loadedImage.recycle();
            doShare(shareInfo, bundle);
        }
    }
}
