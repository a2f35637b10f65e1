package com.selrovel.openapi.model;

import java.io.Serializable;


public class FriendAndFollowVO implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String id;
    protected Long lastTime;
    protected String snipThumbnailUrl;
    protected String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getLastTime() {
        return lastTime;
    }

    public void setLastTime(Long lastTime) {
        this.lastTime = lastTime;
    }

    public String getSnipThumbnailUrl() {
        return snipThumbnailUrl;
    }

    public void setSnipThumbnailUrl(String snipThumbnailUrl) {
        this.snipThumbnailUrl = snipThumbnailUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
