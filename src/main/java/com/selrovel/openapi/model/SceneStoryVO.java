package com.selrovel.openapi.model;

import java.io.Serializable;


public class SceneStoryVO implements Serializable {

    private static final long serialVersionUID = 1L;

    protected boolean readOnly;
    protected String name;
    protected String snipThumbnailUrl;
    protected String coverImgUrl;
    protected long lastUpdateTime;
    protected long id;
    protected SceneStorySettingBalloonVO balloonVO;
    protected String storyType;
    protected String group;
    protected Integer label;
    protected String desc;

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSnipThumbnailUrl() {
        return snipThumbnailUrl;
    }

    public void setSnipThumbnailUrl(String snipThumbnailUrl) {
        this.snipThumbnailUrl = snipThumbnailUrl;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public void setCoverImgUrl(String coverImgUrl) {
        this.coverImgUrl = coverImgUrl;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public SceneStorySettingBalloonVO getBalloonVO() {
        return balloonVO;
    }

    public void setBalloonVO(SceneStorySettingBalloonVO balloonVO) {
        this.balloonVO = balloonVO;
    }

    public String getStoryType() {
        return storyType;
    }

    public void setStoryType(String storyType) {
        this.storyType = storyType;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public Integer getLabel() {
        return label;
    }

    public void setLabel(Integer label) {
        this.label = label;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
