package com.selrovel.sdk.message;

import android.os.Bundle;

/**
 * A shared message: text with an optional link and picture, the activity/share type that says
 * where it goes, and the sending app's key and secret.
 */
public class LWMessage implements IILWMessage {

    private int messageType;
    private String messageTitle;
    private String messageText;
    private String messageLinkUrl;
    private String messageThumbUrl;
    private String messagePicUrl;
    private String messageSource;
    private String messageActivity;
    private String shareType;
    private String appkey;
    private String secret;
    /** What the sharing user typed to go with the message. */
    private String messageChat;
    /** The address that opens the sharing app at this message. */
    private String appUrl;
    /** A local file holding the message's picture, when there is one. */
    private String messageImageThumbPath;

    @Override
    public int getMessageType() {
        return messageType;
    }

    @Override
    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getMessageLinkUrl() {
        return messageLinkUrl;
    }

    public void setMessageLinkUrl(String messageLinkUrl) {
        this.messageLinkUrl = messageLinkUrl;
    }

    public String getMessageThumbUrl() {
        return messageThumbUrl;
    }

    public void setMessageThumbUrl(String messageThumbUrl) {
        this.messageThumbUrl = messageThumbUrl;
    }

    public String getMessagePicUrl() {
        return messagePicUrl;
    }

    public void setMessagePicUrl(String messagePicUrl) {
        this.messagePicUrl = messagePicUrl;
    }

    public String getMessageSource() {
        return messageSource;
    }

    public void setMessageSource(String messageSource) {
        this.messageSource = messageSource;
    }

    public String getMessageActivity() {
        return messageActivity;
    }

    public void setMessageActivity(String messageActivity) {
        this.messageActivity = messageActivity;
    }

    @Override
    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    @Override
    public String getAppkey() {
        return appkey;
    }

    @Override
    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getSecret() {
        return secret;
    }

    @Override
    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getMessageChat() {
        return messageChat;
    }

    public void setMessageChat(String messageChat) {
        this.messageChat = messageChat;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getMessageImageThumbPath() {
        return messageImageThumbPath;
    }

    public void setMessageImageThumbPath(String messageImageThumbPath) {
        this.messageImageThumbPath = messageImageThumbPath;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("reqeustTYPE", messageType);
        bundle.putString("title", messageTitle);
        bundle.putString("content", messageText);
        bundle.putString("contentUrl", messageLinkUrl);
        bundle.putString("thumbUrl", messageThumbUrl);
        bundle.putString("picUrl", messagePicUrl);
        bundle.putString("source", messageSource);
        bundle.putString("activity", messageActivity);
        bundle.putString("shareType", shareType);
        bundle.putString("appkey", appkey);
        bundle.putString("secret", secret);
        bundle.putString("chat", messageChat);
        bundle.putString("appURL", appUrl);
        bundle.putString("imagePath", messageImageThumbPath);
        return bundle;
    }

    public void fromBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        messageType = bundle.getInt("reqeustTYPE");
        messageTitle = bundle.getString("title");
        messageText = bundle.getString("content");
        messageLinkUrl = bundle.getString("contentUrl");
        messageThumbUrl = bundle.getString("thumbUrl");
        messagePicUrl = bundle.getString("picUrl");
        messageSource = bundle.getString("source");
        messageActivity = bundle.getString("activity");
        shareType = bundle.getString("shareType");
        appkey = bundle.getString("appkey");
        secret = bundle.getString("secret");
        messageChat = bundle.getString("chat");
        appUrl = bundle.getString("appURL");
        messageImageThumbPath = bundle.getString("imagePath");
    }
}
