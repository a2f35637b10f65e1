package com.selrovel.sdk.openapi;

/**
 * A sharing app's account with the client: its token, secret and the random key of the current
 * exchange.
 */
public class LWAPIAccount {

    private String lwapiToken;
    private String lwapiSecret;
    private int lwapiRandomKey;

    public LWAPIAccount() {
    }

    public LWAPIAccount(String lwapiToken, String lwapiSecret) {
        this.lwapiToken = lwapiToken;
        this.lwapiSecret = lwapiSecret;
    }

    public String getLwapiToken() {
        return lwapiToken;
    }

    public void setLwapiToken(String lwapiToken) {
        this.lwapiToken = lwapiToken;
    }

    public String getLwapiSecret() {
        return lwapiSecret;
    }

    public void setLwapiSecret(String lwapiSecret) {
        this.lwapiSecret = lwapiSecret;
    }

    public int getLwapiRandomKey() {
        return lwapiRandomKey;
    }

    public void setLwapiRandomKey(int lwapiRandomKey) {
        this.lwapiRandomKey = lwapiRandomKey;
    }
}
