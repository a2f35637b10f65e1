/*
 * Creates an AudioMagicianImpl from a Context in init and hands it out as an untyped artifact
 * through getArtifact.
 */
package com.alibaba.doraemon.impl.audio;

import android.content.Context;

import com.alibaba.doraemon.ArtifactFetcher;

public class AudioMagicianFetcher implements ArtifactFetcher {

    private AudioMagicianImpl mAudioMagician;

    @Override
    public Object getArtifact() {
        // This is null until init has run, and each init call replaces the previous instance.
        return mAudioMagician;
    }

    @Override
    public void init(Context context) {
        mAudioMagician = new AudioMagicianImpl(context);
    }
}
