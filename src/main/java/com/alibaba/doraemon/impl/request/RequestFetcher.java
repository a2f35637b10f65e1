package com.alibaba.doraemon.impl.request;

import android.content.Context;

import com.alibaba.doraemon.ArtifactFetcher;

/**
 * Artifact "REQUEST": a new request for each lookup, run by the one Volley of the application.
 */
public class RequestFetcher implements ArtifactFetcher {

    @Override
    public Object getArtifact() {
        return new RequestClient() {
        };
    }

    @Override
    public void init(Context context) {
        Volley.instance(context);
    }
}
