package com.selrovel.openapi.model;

import java.io.Serializable;
import java.util.Date;


public class EmotionVO implements Serializable {

    private static final long serialVersionUID = 1L;

    protected UserVO user;
    protected String type;
    protected Date createdAt;
    protected String id;

    public UserVO getUser() {
        return user;
    }

    public void setUser(UserVO user) {
        this.user = user;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
