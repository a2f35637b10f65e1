package com.selrovel.openapi.model;

import java.io.Serializable;


public class SceneStorySnipVO implements Serializable {

    private static final long serialVersionUID = 1L;

    protected UserVO sender;
    protected long storyId;
    protected long storySnipId;
    protected String type;
    protected long gmtCreate;
    protected String praiseCount;
    protected String currentUserPraiseCount;
    protected UserVO topPraiseUser;
    protected String topPraiseCount;
    protected String video;
    protected String picture;
    protected String videoWidth;
    protected String videoHeight;
    protected String summary;
    protected String extra;
    protected String readCount;
    protected String coverImgUrl;
    protected String duration;
    protected Double longitude;
    protected Double latitude;
    protected String isFollow;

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

    public String getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(String praiseCount) {
        this.praiseCount = praiseCount;
    }

    public String getCurrentUserPraiseCount() {
        return currentUserPraiseCount;
    }

    public void setCurrentUserPraiseCount(String currentUserPraiseCount) {
        this.currentUserPraiseCount = currentUserPraiseCount;
    }

    public UserVO getTopPraiseUser() {
        return topPraiseUser;
    }

    public void setTopPraiseUser(UserVO topPraiseUser) {
        this.topPraiseUser = topPraiseUser;
    }

    public String getTopPraiseCount() {
        return topPraiseCount;
    }

    public void setTopPraiseCount(String topPraiseCount) {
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

    public String getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(String videoWidth) {
        this.videoWidth = videoWidth;
    }

    public String getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(String videoHeight) {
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

    public String getReadCount() {
        return readCount;
    }

    public void setReadCount(String readCount) {
        this.readCount = readCount;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public void setCoverImgUrl(String coverImgUrl) {
        this.coverImgUrl = coverImgUrl;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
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

    public String getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(String isFollow) {
        this.isFollow = isFollow;
    }
}
