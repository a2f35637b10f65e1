package com.selrovel.sdk.message;

import android.os.Bundle;

/**
 * A shared message carrying media (music or video): its url and the url that plays it.
 */
public class LWMessageMedia extends LWMessage {

    private String mediaUrl;
    private String mediaPlayUrl;

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getMediaPlayUrl() {
        return mediaPlayUrl;
    }

    public void setMediaPlayUrl(String mediaPlayUrl) {
        this.mediaPlayUrl = mediaPlayUrl;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        bundle.putString("mediaUrl", mediaUrl);
        bundle.putString("mediaPlayUrl", mediaPlayUrl);
        return bundle;
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        if (bundle != null) {
            mediaUrl = bundle.getString("mediaUrl");
            mediaPlayUrl = bundle.getString("mediaPlayUrl");
        }
    }
}
