package com.selrovel.openapi.model;

import java.io.Serializable;


public class MessageMagicFacePackageVO implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String cid;
    protected String name;
    protected String desc;
    protected String resUrl;
    protected String icon;
    protected boolean autoGet;
    protected int order;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isAutoGet() {
        return autoGet;
    }

    public void setAutoGet(boolean autoGet) {
        this.autoGet = autoGet;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
