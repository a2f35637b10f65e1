// Stand-in for the chat app's share SDK class com.tencent.mm.sdk.modelmsg.WXMediaMessage (the chat
// vendor's SDK, not served): what is shared: a title, a description, a thumbnail and one media object.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** The content of a message; type() tells which kind it is. */
    public interface IMediaObject {
        int TYPE_TEXT = 1;
        int TYPE_IMAGE = 2;
        int TYPE_MUSIC = 3;
        int TYPE_VIDEO = 4;
        int TYPE_URL = 5;

        int type();
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
