// Stand-in for the chat app's share SDK interface com.tencent.mm.sdk.openapi.IWXAPI (the chat
// vendor's SDK, not served): the program's link to the chat app.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** Whether the chat app is on the device to take shares. */
    boolean isWXAppSupportAPI();

    boolean sendReq(BaseReq request);
}
