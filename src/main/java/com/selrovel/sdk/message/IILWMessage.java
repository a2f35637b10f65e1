package com.selrovel.sdk.message;

import android.os.Bundle;

/**
 * A message another app shares into the client: its kind (getMessageType), share target and the
 * keys of the app that sent it.
 */
public interface IILWMessage {

    public int getMessageType();

    public void setMessageType(int messageType);

    public String getShareType();

    public String getAppkey();

    public void setAppkey(String appkey);

    public void setSecret(String secret);

    public Bundle toBundle();
}
