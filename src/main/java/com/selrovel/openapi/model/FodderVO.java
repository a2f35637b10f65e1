package com.selrovel.openapi.model;

import java.io.Serializable;


public class FodderVO implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String categoryId;
    protected String downloadUrl;
    protected String iconUrl;
    protected String id;
    protected FodderExtraParam extraParam;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public FodderExtraParam getExtraParam() {
        return extraParam;
    }

    public void setExtraParam(FodderExtraParam extraParam) {
        this.extraParam = extraParam;
    }
}
