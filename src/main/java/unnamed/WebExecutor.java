package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;

/**
 * Shares to the microblog: through its client when one that takes shares is installed, else
 * through the microblog's share page in the browser.
 */
public class WebExecutor {
    private static final int MIN_CLIENT_API_LEVEL = 10351;
    private static final String SHARE_PAGE = "http://service.weibo.com/share/share.php";

    private final Context context;
    private final AppConfigProvider constants;
    private ShareListener listener;

    public WebExecutor(Context context, AppConfigProvider constants) {
        this.context = context;
        this.constants = constants;
    }

    /**
     * A text with a picture and a link card (title, description, thumbnail, url).
     */
    public void share(String text, Bitmap bmp, String title, String content, Bitmap thumb, String url, ShareListener listener) {
        send(text, bmp, title, content, thumb, url, listener);
    }

    /**
     * A picture with its text, and a link card when url is given.
     */
    public void shareImage(String text, Bitmap bmp, String title, String content, Bitmap thumb, String url, ShareListener listener) {
        send(text, bmp, title, content, thumb, url, listener);
    }

    /**
     * A picture alone.
     */
    public void share(Bitmap bmp, ShareListener listener) {
        send(null, bmp, null, null, null, null, listener);
    }

    private void send(String text, Bitmap bmp, String title, String content, Bitmap thumb, String url, ShareListener listener) {
        WeiboApi api = WeiboApiFactory.createWeiboApi(context, constants.getWeiboAppKey());
        api.registerApp();
        if (context instanceof Activity && api.isWeiboAppInstalled() && api.getSupportApiLevel() >= MIN_CLIENT_API_LEVEL) {
            WeiboMessage message = new WeiboMessage();
            if (!TextUtils.isEmpty(text)) {
                TextObject textObject = new TextObject();
                textObject.g = text;
                message.textObject = textObject;
            }
            if (bmp != null) {
                ImageObject imageObject = new ImageObject();
                imageObject.b(bmp);
                message.imageObject = imageObject;
            }
            if (!TextUtils.isEmpty(url)) {
                WebpageObject page = new WebpageObject();
                page.c = WeiboUtils.generateId();
                page.d = title;
                page.e = content;
                page.a(thumb);
                page.a = url;
                page.g = content;
                message.mediaObject = page;
            }
            WeiboSendRequest request = new WeiboSendRequest();
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.message = message;
            if (api.sendRequest((Activity) context, request)) {
                this.listener = listener;
                return;
            }
        }
        openSharePage(TextUtils.isEmpty(text) ? title : text, url);
        this.listener = listener;
    }

    /**
     * The share page takes the text and the link; a picture cannot go through it.
     */
    private void openSharePage(String text, String url) {
        Uri.Builder uri = Uri.parse(SHARE_PAGE).buildUpon();
        uri.appendQueryParameter("appkey", constants.getWeiboAppKey());
        if (!TextUtils.isEmpty(text)) {
            uri.appendQueryParameter("title", text);
        }
        if (!TextUtils.isEmpty(url)) {
            uri.appendQueryParameter("url", url);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Logger2.error("WebExecutor", "no browser for the share page", e);
        }
    }
}
