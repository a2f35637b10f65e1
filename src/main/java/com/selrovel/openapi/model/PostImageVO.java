package com.selrovel.openapi.model;

import java.io.Serializable;


public class PostImageVO implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String picture;
    protected String thumbnail;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
