package com.selrovel.openapi.model;

import java.io.Serializable;


public class SceneStorySnipVO implements Serializable {

    private static final long serialVersionUID = 1L;

    protected UserVO sender;
    protected long storyId;
    protected long storySnipId;
    protected String type;
    protected long gmtCreate;
    protected Integer praiseCount;
    protected Integer currentUserPraiseCount;
    protected UserVO topPraiseUser;
    protected Integer topPraiseCount;
    protected String video;
    protected String picture;
    protected Integer videoWidth;
    protected Integer videoHeight;
    protected String summary;
    protected String extra;
    protected Integer readCount;
    protected String coverImgUrl;
    protected Integer duration;
    protected Double longitude;
    protected Double latitude;
    protected Boolean isFollow;

    public UserVO getSender() {
        return sender;
    }

    public void setSender(UserVO sender) {
        this.sender = sender;
    }

    public long getStoryId() {
        return storyId;
    }

    public void setStoryId(long storyId) {
        this.storyId = storyId;
    }

    public long getStorySnipId() {
        return storySnipId;
    }

    public void setStorySnipId(long storySnipId) {
        this.storySnipId = storySnipId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Integer getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(Integer praiseCount) {
        this.praiseCount = praiseCount;
    }

    public Integer getCurrentUserPraiseCount() {
        return currentUserPraiseCount;
    }

    public void setCurrentUserPraiseCount(Integer currentUserPraiseCount) {
        this.currentUserPraiseCount = currentUserPraiseCount;
    }

    public UserVO getTopPraiseUser() {
        return topPraiseUser;
    }

    public void setTopPraiseUser(UserVO topPraiseUser) {
        this.topPraiseUser = topPraiseUser;
    }

    public Integer getTopPraiseCount() {
        return topPraiseCount;
    }

    public void setTopPraiseCount(Integer topPraiseCount) {
        this.topPraiseCount = topPraiseCount;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public Integer getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(Integer videoWidth) {
        this.videoWidth = videoWidth;
    }

    public Integer getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(Integer videoHeight) {
        this.videoHeight = videoHeight;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Integer getReadCount() {
        return readCount;
    }

    public void setReadCount(Integer readCount) {
        this.readCount = readCount;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public void setCoverImgUrl(String coverImgUrl) {
        this.coverImgUrl = coverImgUrl;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Boolean getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(Boolean isFollow) {
        this.isFollow = isFollow;
    }
}
