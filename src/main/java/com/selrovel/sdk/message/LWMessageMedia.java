package com.selrovel.sdk.message;

import android.os.Bundle;

/**
 * A shared message carrying media (music or video): its url and the url that plays it.
 */
public class LWMessageMedia extends LWMessage {

    private String mediaUrl;
    private String mediaPlayUrl;
    /** The media's length in seconds. */
    private double duration;
    /** Anything more the sharing app sends with the media. */
    private String extra;
    /** The flag of the chat message the media goes out as. */
    private String flag;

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

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        bundle.putString("mediaUrl", mediaUrl);
        bundle.putString("mediaPlayUrl", mediaPlayUrl);
        bundle.putDouble("duration", duration);
        bundle.putString("extra", extra);
        bundle.putString("flag", flag);
        return bundle;
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        if (bundle != null) {
            mediaUrl = bundle.getString("mediaUrl");
            mediaPlayUrl = bundle.getString("mediaPlayUrl");
            duration = bundle.getDouble("duration", 0);
            extra = bundle.getString("extra");
            flag = bundle.getString("flag");
        }
    }
}
