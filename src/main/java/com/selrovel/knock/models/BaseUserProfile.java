package com.selrovel.knock.models;

import java.io.Serializable;


public class BaseUserProfile implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String uid;
    protected String name;
    protected String avatar_url;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }
}
