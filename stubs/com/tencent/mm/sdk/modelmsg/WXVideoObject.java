// Stand-in for the chat app's share SDK class com.tencent.mm.sdk.modelmsg.WXVideoObject (the chat
// vendor's SDK, not served): a shared video, by its links.
package com.tencent.mm.sdk.modelmsg;

public class WXVideoObject implements WXMediaMessage.IMediaObject {

    public String videoUrl;
    public String videoLowBandUrl;

    @Override
    public int type() {
        return TYPE_VIDEO;
    }
}
