package com.alibaba.doraemon.impl.audio;

import android.content.Context;

/**
 * Artifact "AUDIO", made by AudioMagicianFetcher with the application context.
 */
public class AudioMagicianImpl {

    private final Context mContext;

    public AudioMagicianImpl(Context context) {
        mContext = context;
    }
}
