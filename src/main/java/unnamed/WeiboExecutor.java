/*
 * Shares text, an image and a web link to Weibo. The constructor builds a WeiboApiImpl client from
 * the app key, redirect URL and scope and stores the config and context. Each share call creates
 * and registers a new WeiboApi and checks that the Weibo app is installed with a high enough API
 * level; otherwise it shows a toast. It then builds a WeiboMessage from the parts that are
 * present. forResponse chooses between sending it as a request from an Activity and returning it
 * as a response. The listener passed to share is kept in a field.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;

/**
 * 微博操作执行器。
 */
public class WeiboExecutor {
    private WeiboApiImpl weiboClient;
    private WeiboApi weiboApi = null;
    private ShareListener listener = null;
    private AppConfigProvider constants;
    private Context context;

    public WeiboExecutor(Context context, AppConfigProvider constants) {
        weiboClient = new WeiboApiImpl(context, constants.getWeiboAppKey(), constants.getWeiboRedirectUrl(), constants.getWeiboScope());
        this.constants = constants;
        this.context = context;
    }

    /**
     * The context argument is used only to create the WeiboApi. The toasts and the Activity cast
     * in sendMessage use the context given to the constructor.
     */
    public void share(Context context, String title, String text, Bitmap bmp, Bitmap thumb, String url, boolean forResponse, ShareListener listener) {
        weiboApi = WeiboApiFactory.createWeiboApi(context, constants.getWeiboAppKey());
        weiboApi.registerApp();
        if (weiboApi.isWeiboAppInstalled()) {
            // Both failure branches show the same toast and send nothing, whether the app is
            // missing or its API level is below 10351.
            if (weiboApi.getSupportApiLevel() >= 10351) {
                if (forResponse) {
                    sendResponse(title, text, bmp, thumb, url, listener);
                } else {
                    sendMessage(title, text, bmp, thumb, url, listener);
                }
            } else {
                Toast.makeText(this.context, "微博客户端版本不支持此分享，请下载最新微博客户端", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this.context, "微博客户端版本不支持此分享，请下载最新微博客户端", Toast.LENGTH_SHORT).show();
        }
    }


    private void sendMessage(String title, String text, Bitmap bmp, Bitmap thumb, String url, ShareListener listener) {
        WeiboMessage weiboMessage = new WeiboMessage();
        // Each part is optional. Text is added only if non-empty, the image only if bmp is
        // non-null, and the webpage only if url is non-empty, so any mix is possible.
        if (!TextUtils.isEmpty(text)) {
            TextObject textObject = new TextObject();
            textObject.g = text;
            weiboMessage.textObject = textObject;
        }

        if (bmp != null) {
            ImageObject imageObject = new ImageObject();
            imageObject.b(bmp);
            weiboMessage.imageObject = imageObject;
        }


        if (!TextUtils.isEmpty(url)) {
            WebpageObject mediaObject = new WebpageObject();
            // Each webpage object gets a new id from WeiboUtils.generateId. The title, the text
            // (set twice) and the thumbnail bitmap also go on it.
            mediaObject.c = WeiboUtils.generateId();
            mediaObject.d = title;
            mediaObject.e = text;
            mediaObject.a(thumb);
            mediaObject.a = url;
            mediaObject.g = text;
            weiboMessage.mediaObject = mediaObject;
        }
        WeiboSendRequest request = new WeiboSendRequest();
        // The transaction id is the current time in milliseconds as a decimal string.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;
        // The listener is stored only when sendRequest reports success. A failed send leaves the
        // previously stored listener in place.
        if (weiboApi.sendRequest((Activity) context, request)) {
            this.listener = listener;
        }
    }

    private void sendResponse(String title, String text, Bitmap bmp, Bitmap thumb, String url, ShareListener listener) {
        // Unlike sendMessage, the response path stores the listener at once, before anything is
        // built or sent.
        this.listener = listener;

        WeiboMessage weiboMessage = new WeiboMessage();
        if (!TextUtils.isEmpty(text)) {
            TextObject textObject = new TextObject();
            textObject.g = text;
            weiboMessage.textObject = textObject;
        }

        if (bmp != null) {
            ImageObject imageObject = new ImageObject();
            imageObject.b(bmp);
            weiboMessage.imageObject = imageObject;
        }


        if (!TextUtils.isEmpty(url)) {
            WebpageObject mediaObject = new WebpageObject();
            mediaObject.c = WeiboUtils.generateId();
            mediaObject.d = title;
            mediaObject.e = text;
            mediaObject.a(thumb);
            mediaObject.a = url;
            mediaObject.g = text;
            weiboMessage.mediaObject = mediaObject;
        }


        WeiboResponse response = new WeiboResponse();
        response.transaction = String.valueOf(System.currentTimeMillis());
        // The response carries the package name of the constructor context. sendResponse's result
        // is not checked.
        response.packageName = this.context.getPackageName();
        response.message = weiboMessage;
        weiboApi.sendResponse(response);
    }


}
