package com.selrovel.openapi.model;

import java.io.Serializable;


public class SceneStorySettingBalloonVO implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String iconUrl;
    protected Double leftPadding;
    protected Double topPadding;
    protected String clickUrl;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Double getLeftPadding() {
        return leftPadding;
    }

    public void setLeftPadding(Double leftPadding) {
        this.leftPadding = leftPadding;
    }

    public Double getTopPadding() {
        return topPadding;
    }

    public void setTopPadding(Double topPadding) {
        this.topPadding = topPadding;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }
}
