package com.alibaba.android.babylon.model;

import com.selrovel.openapi.model.SceneStorySnipVO;
import com.selrovel.openapi.model.UserVO;

import java.io.Serializable;

/**
 * One snip of a story as the app keeps it: the user's own snips in the local table
 * (SceneStorySnipBean through SceneStorySnipCache), the ones being sent (sendStatus 1 while
 * sending, 0 sent, -1 failed; a snip not yet on the server has a negative id) and the ones
 * listed from the server (SceneStorySnipVO).
 */
public class SceneStorySnipModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private long storyId;
    private long snipId;
    private String senderId;
    private String senderAvatar;
    /** "picture" or "video" */
    private String type;
    private String video;
    private String picture;
    /** seconds */
    private int duration;
    private Double longitude;
    private Double latitude;
    private long gmtCreate;
    private int videoWidth;
    private int videoHeight;
    private String summary;
    private String coverImgUrl;
    private int readCount;
    private boolean top;
    private long topTime;
    private String extra;
    private int sendStatus;
    private boolean canAddFriend;
    private long pictureCrc;
    private long videoCrc;
    private int praiseCount;
    /** the user who praised this snip the most, as the server reports it */
    private UserVO topPraiser;

    /**
     * The snip the server listed, as the app keeps it; null for a null vo. Counts the server left
     * out are 0.
     */
    public static SceneStorySnipModel vo2model(SceneStorySnipVO vo) {
        if (vo == null) {
            return null;
        }
        SceneStorySnipModel model = new SceneStorySnipModel();
        model.setStoryId(vo.getStoryId());
        model.setSnipId(vo.getStorySnipId());
        UserVO sender = vo.getSender();
        if (sender != null) {
            model.setSenderId(sender.getId());
            model.setSenderAvatar(sender.getAvatar());
        }
        model.setType(vo.getType());
        model.setVideo(vo.getVideo());
        model.setPicture(vo.getPicture());
        model.setDuration(intOrZero(vo.getDuration()));
        model.setLongitude(vo.getLongitude());
        model.setLatitude(vo.getLatitude());
        model.setGmtCreate(vo.getGmtCreate());
        model.setVideoWidth(intOrZero(vo.getVideoWidth()));
        model.setVideoHeight(intOrZero(vo.getVideoHeight()));
        model.setSummary(vo.getSummary());
        model.setCoverImgUrl(vo.getCoverImgUrl());
        model.setReadCount(intOrZero(vo.getReadCount()));
        model.setExtra(vo.getExtra());
        model.setPraiseCount(intOrZero(vo.getPraiseCount()));
        model.setTopPraiser(vo.getTopPraiseUser());
        model.setSendStatus(0);
        return model;
    }

    /**
     * Same as vo2model.
     */
    public static SceneStorySnipModel valueOf(SceneStorySnipVO vo) {
        return vo2model(vo);
    }

    /**
     * The snip in the server's form, to send it or to play it; null for a null model.
     */
    public static SceneStorySnipVO model2Vo(SceneStorySnipModel model) {
        if (model == null) {
            return null;
        }
        SceneStorySnipVO vo = new SceneStorySnipVO();
        vo.setStoryId(model.getStoryId());
        vo.setStorySnipId(model.getSnipId());
        UserVO sender = new UserVO();
        sender.setId(model.getSenderId());
        sender.setAvatar(model.getSenderAvatar());
        vo.setSender(sender);
        vo.setType(model.getType());
        vo.setVideo(model.getVideo());
        vo.setPicture(model.getPicture());
        vo.setDuration(model.getDuration());
        vo.setLongitude(model.getLongitude());
        vo.setLatitude(model.getLatitude());
        vo.setGmtCreate(model.getGmtCreate());
        vo.setVideoWidth(model.getVideoWidth());
        vo.setVideoHeight(model.getVideoHeight());
        vo.setSummary(model.getSummary());
        vo.setCoverImgUrl(model.getCoverImgUrl());
        vo.setReadCount(model.getReadCount());
        vo.setExtra(model.getExtra());
        vo.setPraiseCount(model.getPraiseCount());
        vo.setTopPraiseUser(model.getTopPraiser());
        return vo;
    }

    private static int intOrZero(Integer value) {
        return value == null ? 0 : value;
    }

    public long getStoryId() {
        return storyId;
    }

    public void setStoryId(long storyId) {
        this.storyId = storyId;
    }

    public long getSnipId() {
        return snipId;
    }

    public void setSnipId(long snipId) {
        this.snipId = snipId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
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

    public long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public void setCoverImgUrl(String coverImgUrl) {
        this.coverImgUrl = coverImgUrl;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public boolean isCanAddFriend() {
        return canAddFriend;
    }

    public void setCanAddFriend(boolean canAddFriend) {
        this.canAddFriend = canAddFriend;
    }

    public long getPictureCrc() {
        return pictureCrc;
    }

    public void setPictureCrc(long pictureCrc) {
        this.pictureCrc = pictureCrc;
    }

    public long getVideoCrc() {
        return videoCrc;
    }

    public void setVideoCrc(long videoCrc) {
        this.videoCrc = videoCrc;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public UserVO getTopPraiser() {
        return topPraiser;
    }

    public void setTopPraiser(UserVO topPraiser) {
        this.topPraiser = topPraiser;
    }
}
