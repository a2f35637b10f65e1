package com.alibaba.doraemon.impl.request;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;

import java.io.IOException;
import java.util.Map;

/**
 * HttpStack over an Apache HttpClient.
 */
public class HttpClientStack implements HttpStack {

    protected final HttpClient mClient;

    public HttpClientStack(HttpClient client) {
        mClient = client;
    }

    @Override
    public HttpResponse performRequest(VolleyRequest<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        HttpUriRequest httpRequest;
        byte[] body = request.getBody();
        if (request.getMethod() == VolleyRequest.Method.POST || body != null) {
            HttpPost post = new HttpPost(request.getUrl());
            if (body != null) {
                post.addHeader("Content-Type", request.getBodyContentType());
                post.setEntity(new ByteArrayEntity(body));
            }
            httpRequest = post;
        } else {
            httpRequest = new HttpGet(request.getUrl());
        }
        for (Map.Entry<String, String> e : request.getHeaders().entrySet()) {
            httpRequest.setHeader(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, String> e : additionalHeaders.entrySet()) {
            httpRequest.setHeader(e.getKey(), e.getValue());
        }
        HttpConnectionParams.setConnectionTimeout(httpRequest.getParams(), request.getTimeoutMs());
        HttpConnectionParams.setSoTimeout(httpRequest.getParams(), request.getTimeoutMs());
        return mClient.execute(httpRequest);
    }
}
