package com.selrovel.openapi.model;

import java.io.Serializable;


public class SceneStorySettingBalloonVO implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String iconUrl;
    protected String leftPadding;
    protected String topPadding;
    protected String clickUrl;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getLeftPadding() {
        return leftPadding;
    }

    public void setLeftPadding(String leftPadding) {
        this.leftPadding = leftPadding;
    }

    public String getTopPadding() {
        return topPadding;
    }

    public void setTopPadding(String topPadding) {
        this.topPadding = topPadding;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }
}
