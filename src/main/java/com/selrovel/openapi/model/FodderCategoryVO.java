package com.selrovel.openapi.model;

import java.io.Serializable;


public class FodderCategoryVO implements Serializable {

    private static final long serialVersionUID = 1L;

    protected long lastPublishTime;
    protected int id;
    protected String iconUrl;
    protected String iconSelectUrl;

    public long getLastPublishTime() {
        return lastPublishTime;
    }

    public void setLastPublishTime(long lastPublishTime) {
        this.lastPublishTime = lastPublishTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconSelectUrl() {
        return iconSelectUrl;
    }

    public void setIconSelectUrl(String iconSelectUrl) {
        this.iconSelectUrl = iconSelectUrl;
    }
}
