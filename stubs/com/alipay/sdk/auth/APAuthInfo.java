// Stand-in for the payment SDK class com.alipay.sdk.auth.APAuthInfo (the maker's payment SDK, not
// fetched): what an account authorisation asks for: the app, the product, where to return, and
// the partner.
package com.alipay.sdk.auth;

public class APAuthInfo {

    private final String appId;
    private final String productId;
    private final String redirectUri;
    private final String pid;

    public APAuthInfo(String appId, String productId, String redirectUri, String pid) {
        this.appId = appId;
        this.productId = productId;
        this.redirectUri = redirectUri;
        this.pid = pid;
    }

    public String getAppId() {
        return appId;
    }

    public String getProductId() {
        return productId;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public String getPid() {
        return pid;
    }
}
