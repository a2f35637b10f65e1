package com.alibaba.doraemon.request;

/**
 * Rewrites the URL of every request just before it is sent; null blocks the request.
 */
public interface UrlRewriter {

    public String rewriteUrl(String originalUrl);
}
