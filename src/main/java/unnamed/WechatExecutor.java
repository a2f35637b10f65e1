/*
 * Shares to a WeChat chat or to Moments through an IWXAPI that the constructor creates and
 * registers with the configured app id. Callers pass a Bundle. The inherited ShareBundleReader
 * getters read the type, title, description, URL and images from it. buildMediaMessage picks one
 * media object by type and attaches a thumbnail. send wraps the result in a SendMessageToWX.Req
 * with a scene and a transaction id. The build methods are protected and can be overridden one
 * media type at a time.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享，收藏 执行器
 */
public class WechatExecutor extends ShareBundleReader {
    private IWXAPI wxApi;

    public WechatExecutor(Context context, AppConfigProvider mConstants) {
        super(context);
        wxApi = WXAPIFactory.createWXAPI(context, mConstants.getWechatAppId(), true);
        // 将该app注册到微信
        wxApi.registerApp(mConstants.getWechatAppId());
    }

    public void shareToSession(Bundle datas) {
        send(0, datas);
    }

    public void shareToTimeline(Bundle datas) {
        send(1, datas);
    }

    /**
     * 发送到微信
     *
     * @param type 两个值：0，微信好友；1，微信朋友圈。
     */
    private void send(int type, Bundle datas) {
        // Checked on every send rather than once in the constructor. When the check fails, only a
        // toast is shown and nothing is sent.
        if (!wxApi.isWXAppSupportAPI()) {
            Toast.makeText(context, "分享失败，请检查是否有安装微信！",
                    Toast.LENGTH_LONG).show();
        } else {
            WXMediaMessage msg = buildMediaMessage(datas);
            // Use the timestamp through transaction.
            String transaction = transactionFor(msg);

            SendMessageToWX.Req request = new SendMessageToWX.Req();
            request.scene = type;
            // The transaction is built from the finished message, so its prefix follows the media
            // object actually chosen.
            request.transaction = transaction;
            request.message = msg;
            wxApi.sendReq(request);
        }

    }

    protected WXMediaMessage buildMediaMessage(Bundle datas) {
        WXMediaMessage msg = null;
        WXMediaMessage.IMediaObject mediaObject = null;
        // getType values 1 to 4 select text, image, music and video. Any other value falls through
        // to a webpage object built from the URL.
        switch (getType(datas)) {
            case 1:
                mediaObject = buildTextObject(datas);
                break;
            case 2:
                mediaObject = buildImageObject(datas);
                break;
            case 3:
                mediaObject = buildMusicObject(datas);
                break;
            case 4:
                mediaObject = buildVideoObject(datas);
                break;
            default:
                mediaObject = buildWebpageObject(datas);
                break;
        }
        msg = new WXMediaMessage(mediaObject);
        // Title and description are set for every type. For text shares the description also
        // becomes the body, through buildTextObject.
        msg.description = getDescription(datas);
        msg.title = getTitle(datas);
        // Ready-made thumbnail bytes from the bundle take priority. The thumbnail bitmap is
        // converted by ImageUtils2.bitmapToBytes only when those bytes are null.
        byte[] bytes = getThumbBytes(datas);
        if (bytes == null) {
            bytes = ImageUtils2.bitmapToBytes(getThumbBitmap(datas), true);
        }
        msg.thumbData = bytes;
        return msg;
    }

    /**
     * 创建分享webpage类型的内容
     */
    protected WXWebpageObject buildWebpageObject(Bundle datas) {
        WXWebpageObject webObj = new WXWebpageObject();
        webObj.webpageUrl = getUrl(datas);
        return webObj;
    }

    /**
     * 创建分享text类型的内容
     */
    protected WXTextObject buildTextObject(Bundle datas) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = getDescription(datas);
        return textObject;
    }

    /**
     * 创建分享image类型的内容
     */
    protected WXImageObject buildImageObject(Bundle datas) {
        // The icon bitmap is read twice: once for the constructor, and again for the compressed
        // data when no imgPath key is present.
        WXImageObject imageObject = new WXImageObject(getIconBitmap(datas));
        if (datas.containsKey("imgPath")) {
            imageObject.imagePath = datas.getString("imgPath");
        } else {
            // With no local path, the same icon bitmap is compressed at quality 85 into imageData.
            imageObject.imageData = ImageUtils2.compressToBytes(getIconBitmap(datas), 85, false);
        }
        return imageObject;
    }

    /**
     * 创建分享music类型的内容
     */
    protected WXMusicObject buildMusicObject(Bundle datas) {
        WXMusicObject musicObject = new WXMusicObject();
        musicObject.musicUrl = getUrl(datas);
        // The low-band URL is set only when the key exists. Otherwise the SDK object's default is
        // left in place.
        if (datas.containsKey("musicLowBandUrl")) {
            musicObject.musicLowBandUrl = datas.getString("musicLowBandUrl");
        }
        return musicObject;
    }

    /**
     * 创建分享video类型的内容
     */
    protected WXVideoObject buildVideoObject(Bundle datas) {
        WXVideoObject videoObject = new WXVideoObject();
        videoObject.videoUrl = getUrl(datas);
        if (datas.containsKey("videoLowBandUrl")) {
            videoObject.videoLowBandUrl = datas.getString("videoLowBandUrl");
        }
        return videoObject;
    }

    /**
     * Builds a transaction id from a media-type tag plus the current time in milliseconds. For
     * example, an image object (type 2) at time 1000 gives "img1000". A null message, a null media
     * object or a type outside 1 to 8 gives just "1000".
     */
    private String transactionFor(WXMediaMessage message) {
        String type = null;
        boolean valid = message != null && message.mediaObject != null;
        if (valid) {
            switch (message.mediaObject.type()) {
                case 1:
                    type = "text";
                    break;
                case 2:
                    type = "img";
                    break;
                case 3:
                    type = "music";
                    break;
                case 4:
                    type = "video";
                    break;
                case 5:
                    type = "webpage";
                    break;
                case 6:
                    type = "file";
                    break;
                case 7:
                    type = "appdata";
                    break;
                case 8:
                    type = "emoji";
                    break;
                default:
                    break;
            }
        }

        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
