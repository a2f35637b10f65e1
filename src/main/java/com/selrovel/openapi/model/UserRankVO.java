package com.selrovel.openapi.model;

import java.io.Serializable;


public class UserRankVO implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String id;
    protected boolean hasFollowed;
    protected String name;
    protected Double value;
    protected String avatar;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isHasFollowed() {
        return hasFollowed;
    }

    public boolean getHasFollowed() {
        return hasFollowed;
    }

    public void setHasFollowed(boolean hasFollowed) {
        this.hasFollowed = hasFollowed;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
