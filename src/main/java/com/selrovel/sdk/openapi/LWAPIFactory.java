package com.selrovel.sdk.openapi;

import android.os.Bundle;

import com.selrovel.sdk.message.IILWMessage;
import com.selrovel.sdk.message.LWMessage;
import com.selrovel.sdk.message.LWMessageMedia;

/**
 * Builds the shared messages: a common message (text, link, picture; type 6 when it has a link,
 * else 0) and a media message (music, type 3, or video, type 4).
 */
public class LWAPIFactory {

    public static LWMessage createComMessage(String title, String text, String chat, String linkUrl, String imagePath,
                                             String thumbUrl, String picUrl, String source, String shareType) {
        LWMessage message = new LWMessage();
        message.setMessageType(linkUrl == null || linkUrl.length() == 0 ? 0 : 6);
        message.setMessageTitle(title);
        message.setMessageText(text);
        message.setMessageChat(chat);
        message.setMessageLinkUrl(linkUrl);
        message.setMessageImageThumbPath(imagePath);
        message.setMessageThumbUrl(thumbUrl);
        message.setMessagePicUrl(picUrl);
        message.setMessageSource(source);
        message.setShareType(shareType);
        return message;
    }

    /**
     * description stands in for the text when text is empty; flag is the message flag of the
     * chat it goes to ("general", "exit_burned").
     */
    public static LWMessageMedia createMediaMessage(String title, String text, String chat, int type, String thumbUrl,
                                                    String description, String picUrl, String extra, String linkUrl,
                                                    String playUrl, String source, double duration, String flag,
                                                    String shareType) {
        LWMessageMedia message = new LWMessageMedia();
        message.setMessageType(type);
        message.setMessageTitle(title);
        message.setMessageText(text == null || text.length() == 0 ? description : text);
        message.setMessageChat(chat);
        message.setMessageThumbUrl(thumbUrl);
        message.setMessagePicUrl(picUrl);
        message.setExtra(extra);
        message.setMessageLinkUrl(linkUrl);
        message.setMediaUrl(linkUrl);
        message.setMediaPlayUrl(playUrl);
        message.setMessageSource(source);
        message.setDuration(duration);
        message.setFlag(flag);
        message.setShareType(shareType);
        return message;
    }

    /**
     * The message a share intent carries in its extras ("reqeustTYPE" 3 or 4 for media); null
     * when there are no extras.
     */
    public static IILWMessage fromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        int type = bundle.getInt("reqeustTYPE", 0);
        LWMessage message = (type == 3 || type == 4) ? new LWMessageMedia() : new LWMessage();
        message.fromBundle(bundle);
        return message;
    }
}
