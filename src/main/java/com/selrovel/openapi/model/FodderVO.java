package com.selrovel.openapi.model;

import java.io.Serializable;


public class FodderVO implements Serializable {

    private static final long serialVersionUID = 1L;

    protected int categoryId;
    protected String downloadUrl;
    protected String iconUrl;
    protected int id;
    protected FodderExtraParam extraParam;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public FodderExtraParam getExtraParam() {
        return extraParam;
    }

    public void setExtraParam(FodderExtraParam extraParam) {
        this.extraParam = extraParam;
    }
}
