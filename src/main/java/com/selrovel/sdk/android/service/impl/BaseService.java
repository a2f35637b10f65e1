/*
 * Holds the OAuthProvider shared by the service implementations and turns it into request
 * parameters: every buildParam overload puts the current access token first, then the caller's
 * name/value pairs. It also reacts to a service error by asking the provider to refresh the token
 * when the error code says the token expired, and rethrows any other error.
 */
package com.selrovel.sdk.android.service.impl;

import com.selrovel.sdk.android.OAuthProvider;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.oauth.OAuthToken;

import java.util.Map;

public class BaseService {
    
    /**
     * Never null once construction finishes, because its only writer is setAuthProvider, which
     * rejects null.
     */
    private OAuthProvider authProvider;
    
    public void setAuthProvider(OAuthProvider authProvider) {
        if (authProvider == null)
            throw new IllegalArgumentException("authProvider is null.");
        this.authProvider = authProvider;
    }

    public BaseService(OAuthProvider authProvider) {
        setAuthProvider(authProvider);
    }

    /**
     * Reads the token from the provider on every call, so a refreshed token is picked up by the
     * next request; with no token held, the result is null.
     */
    protected String getAccessToken() {
        OAuthToken oauthToken = authProvider.getOAuthToken();
        return oauthToken == null ? null : oauthToken.getAccess_token();
    }

    protected String getRefreshToken() {
        OAuthToken oauthToken = authProvider.getOAuthToken();
        return oauthToken == null ? null : oauthToken.getRefresh_token();
    }

    /**
     * Returns normally only for the error code expired_token, after the refresh call; any other
     * code, including null, is rethrown unchanged.
     */
    protected void onServiceException(ServiceException e)
            throws ServiceException, NetworkException {

        String errorCode = e.getError();

        // only an expired token is handled, by refreshing it
        if ("expired_token".equals(errorCode)) {
            authProvider.refreshAccessToken();
        } else {
            throw e;
        }
    }

    /**
     * 通常在接口方法中，每次响应调用时需要组装请求参数，这里提供了简易方法封装常用请求操作.<br/>
     * 根据参数的个数，返回的请求参数可以为以下形式，
     * <ul>
     * <li>buildParam();
     * <li>buildParam(name, value);
     * <li>buildParam(prop);
     * </ul>
     * <p/>
     * 针对接口方法中的参数
     * 
     * <pre>
     * public xxx message(String receiverId, String content, Map&lt;String, Object&gt; context);
     * </pre>
     * 
     * 假设每个参数都不为空，就可以如下组装请求参数:
     * 
     * <pre>
     * Map&lt;String, Object&gt; map = buildParam(new Object[][] { { "receiverId", receiverId },
     *                                 { "content", content } });
     * if (context != null) {
     *      map.putAll(context);
     * }
     * </pre>
     */
    protected Map<String, Object> buildParam(){
        return MapTool.create().put("access_token", getAccessToken()).value();
    }

    protected Map<String, Object> buildParam(String name, Object value) {
        return MapTool.create().put("access_token", getAccessToken())
                .put(name, value).value();
    }

    /**
     * Each inner array is one name/value pair. For example, {{"albumId","a1"},{"size",20}} yields
     * access_token, albumId=a1 and size=20, and an empty outer array adds nothing beyond the
     * token.
     */
    protected Map<String, Object> buildParam(Object[]... paramerters) {
        return MapTool.create().put("access_token", getAccessToken())
                .putAll(paramerters).value();
    }

}
