// Stand-in for the chat app's share SDK class com.tencent.mm.sdk.modelbase.BaseReq (the chat
// vendor's SDK, not served): a request sent to the chat app, named by its transaction.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;
}
