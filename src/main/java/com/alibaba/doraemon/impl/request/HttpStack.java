package com.alibaba.doraemon.impl.request;

import org.apache.http.HttpResponse;

import java.io.IOException;
import java.util.Map;

/**
 * Sends one HTTP request with the extra headers given, and returns the server's response.
 */
public interface HttpStack {

    public HttpResponse performRequest(VolleyRequest<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError;
}
