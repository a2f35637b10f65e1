// Stand-in for the chat app's share SDK class com.tencent.mm.sdk.modelmsg.WXWebpageObject (the chat
// vendor's SDK, not served): a shared web page, by its link.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;

    @Override
    public int type() {
        return TYPE_URL;
    }
}
