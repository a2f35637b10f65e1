// Stand-in for the phone maker's push SDK class com.xiaomi.mipush.sdk.MiPushMessage (the phone
// maker's SDK, not served): a pushed message, its content as the server sent it.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {

    private final String content;

    public MiPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
