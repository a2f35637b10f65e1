package com.selrovel.protocol.upload;

/**
 * The reply to a video assembly: the mp4 and thumbnail addresses and the duration.
 */
public class AssemResp {
    private String thumb;
    private String mp4;
    private int duration;

    public String getThumb() { return thumb; }
    public void setThumb(String thumb) { this.thumb = thumb; }
    public String getMp4() { return mp4; }
    public void setMp4(String mp4) { this.mp4 = mp4; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
}
