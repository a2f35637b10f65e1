// Stand-in for the chat app's share SDK class com.tencent.mm.sdk.modelmsg.SendMessageToWX (the chat
// vendor's SDK, not served): the request that shares a message to a chat (scene 0) or to the
// timeline (scene 1).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {

        public int scene;
        public WXMediaMessage message;
    }
}
