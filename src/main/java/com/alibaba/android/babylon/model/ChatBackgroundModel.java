/*
 * Serializable chat-background entry holding either a bundled thumbnail resource id with a
 * big-image resource key, or a thumbnail URL with a big-image URL, plus a flag marking the current
 * background.
 */
package com.alibaba.android.babylon.model;

import java.io.Serializable;

public class ChatBackgroundModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private int thumbnailResId; // 缩略图资源ID
    private String thumbnailUrl; // 缩略图地址

    private String bigResKey; // 大图资源ID
    private String bigUrl = null; // 大图地址

    private boolean isSelected = false; // 是当前的聊天背景

    /**
     * Resource-based entry: thumbnailUrl and bigUrl stay null.
     */
    public ChatBackgroundModel(int thumbnailResId, String bigResKey) {
        this.thumbnailResId = thumbnailResId;
        this.bigResKey = bigResKey;
    }

    /**
     * URL-based entry: thumbnailResId stays 0 and bigResKey stays null.
     */
    public ChatBackgroundModel(String thumbnailUrl, String bigUrl) {
        this.thumbnailUrl = thumbnailUrl;
        this.bigUrl = bigUrl;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public String getBigResKey() {
        return bigResKey;
    }

    public int getThumbnailResId() {
        return thumbnailResId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getBigUrl() {
        return bigUrl;
    }
}
