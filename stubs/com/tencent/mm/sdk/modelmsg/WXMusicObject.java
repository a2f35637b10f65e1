// Stand-in for the chat app's share SDK class com.tencent.mm.sdk.modelmsg.WXMusicObject (the chat
// vendor's SDK, not served): shared music, by its links.
package com.tencent.mm.sdk.modelmsg;

public class WXMusicObject implements WXMediaMessage.IMediaObject {

    public String musicUrl;
    public String musicLowBandUrl;

    @Override
    public int type() {
        return TYPE_MUSIC;
    }
}
