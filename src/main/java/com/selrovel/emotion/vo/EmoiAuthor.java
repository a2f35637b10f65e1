package com.selrovel.emotion.vo;

import java.io.Serializable;


public class EmoiAuthor implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String avatar;
    protected String desc;
    protected String name;
    protected String pubId;
    protected Boolean feed;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPubId() {
        return pubId;
    }

    public void setPubId(String pubId) {
        this.pubId = pubId;
    }

    public Boolean getFeed() {
        return feed;
    }

    public void setFeed(Boolean feed) {
        this.feed = feed;
    }
}
