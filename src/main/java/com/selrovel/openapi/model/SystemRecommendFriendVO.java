package com.selrovel.openapi.model;

import java.io.Serializable;


public class SystemRecommendFriendVO implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String id;
    protected String status;
    protected String avatar;
    protected String name;
    protected String remark;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
