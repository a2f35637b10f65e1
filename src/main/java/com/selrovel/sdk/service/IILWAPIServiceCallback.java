package com.selrovel.sdk.service;

import com.selrovel.sdk.message.LWMessage;
import com.selrovel.sdk.openapi.LWAPIAccount;

/**
 * Told when a sharing app hands the client a message to post.
 */
public interface IILWAPIServiceCallback {

    public void onRequestMessage(LWAPIAccount account, LWMessage message, int format);
}
