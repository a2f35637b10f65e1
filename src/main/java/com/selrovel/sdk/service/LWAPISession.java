package com.selrovel.sdk.service;

import com.selrovel.sdk.message.LWMessage;
import com.selrovel.sdk.openapi.IILWAPICallback;

/**
 * One sharing app's session with the client: its token and name, its callback, the message it
 * handed over and the key and uid of that exchange.
 */
public class LWAPISession {

    private String appToken;
    private String appName;
    private IILWAPICallback lwapiCallback;
    private LWMessage lwMessage;
    private int randomKey;
    private int uid;
    private String awakeupURI;

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public IILWAPICallback getLWAPICallback() {
        return lwapiCallback;
    }

    public void setLWAPICallback(IILWAPICallback lwapiCallback) {
        this.lwapiCallback = lwapiCallback;
    }

    public LWMessage getLWMessage() {
        return lwMessage;
    }

    public void setLWMessage(LWMessage lwMessage) {
        this.lwMessage = lwMessage;
    }

    public int getRandomKey() {
        return randomKey;
    }

    public void setRandomKey(int randomKey) {
        this.randomKey = randomKey;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getAwakeupURI() {
        return awakeupURI;
    }

    public void setAwakeupURI(String awakeupURI) {
        this.awakeupURI = awakeupURI;
    }
}
