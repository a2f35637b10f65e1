// Stand-in for the chat app's share SDK class com.tencent.mm.sdk.modelmsg.WXTextObject (the chat
// vendor's SDK, not served): shared text.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {

    public String text;

    @Override
    public int type() {
        return TYPE_TEXT;
    }
}
