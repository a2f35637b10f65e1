package com.alibaba.doraemon.impl.image;

import android.content.Context;

import com.alibaba.doraemon.ArtifactFetcher;

/**
 * Artifact "IMAGE": one image loader for the application.
 */
public class ImageMagicianFetcher implements ArtifactFetcher {

    private ImageMagicianImpl mImageMagician;

    @Override
    public Object getArtifact() {
        return mImageMagician;
    }

    @Override
    public void init(Context context) {
        mImageMagician = new ImageMagicianImpl(context);
    }
}
