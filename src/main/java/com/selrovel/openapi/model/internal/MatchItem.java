package com.selrovel.openapi.model.internal;

import java.io.Serializable;


public class MatchItem implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String uid;
    protected String name;
    protected String avatar;
    protected String mobileHash;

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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMobileHash() {
        return mobileHash;
    }

    public void setMobileHash(String mobileHash) {
        this.mobileHash = mobileHash;
    }
}
