package com.duanqu.qupai.bean;

import java.io.Serializable;

/**
 * A video found in the media store: its file, type, length in milliseconds, title, media-store
 * id and thumbnail.
 */
public class VideoInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String filePath;
    private String mimeType;
    private int duration;
    private String title;
    private int origId;
    private String thumbPath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getOrigId() {
        return origId;
    }

    public void setOrigId(int origId) {
        this.origId = origId;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }
}
