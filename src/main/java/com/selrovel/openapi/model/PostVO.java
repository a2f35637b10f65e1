package com.selrovel.openapi.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;


public class PostVO implements Serializable {

    private static final long serialVersionUID = 1L;

    protected Map<String, Object> extension;
    protected String id;
    protected int commentCount;
    protected UserVO publisher;
    protected boolean showDetail;
    protected String content;
    protected List<Map<String, Object>> attachments;
    protected boolean sharedByMe;
    protected LocationVO location;
    protected List<CommentVO> comments;
    protected UserVO shareUser;
    protected boolean original;
    protected String client;
    protected int emotionCount;
    protected Date createdAt;
    protected int shareCount;
    protected List<EmotionVO> emotions;
    protected double distance;
    protected String extra;
    protected boolean favor;
    protected boolean longContent;
    protected String scope;
    protected String sharePostId;
    protected PostVO source;
    protected boolean isRef;

    public Map<String, Object> getExtension() {
        return extension;
    }

    public void setExtension(Map<String, Object> extension) {
        this.extension = extension;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public UserVO getPublisher() {
        return publisher;
    }

    public void setPublisher(UserVO publisher) {
        this.publisher = publisher;
    }

    public boolean isShowDetail() {
        return showDetail;
    }

    public void setShowDetail(boolean showDetail) {
        this.showDetail = showDetail;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<Map<String, Object>> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Map<String, Object>> attachments) {
        this.attachments = attachments;
    }

    public boolean isSharedByMe() {
        return sharedByMe;
    }

    public void setSharedByMe(boolean sharedByMe) {
        this.sharedByMe = sharedByMe;
    }

    public LocationVO getLocation() {
        return location;
    }

    public void setLocation(LocationVO location) {
        this.location = location;
    }

    public List<CommentVO> getComments() {
        return comments;
    }

    public void setComments(List<CommentVO> comments) {
        this.comments = comments;
    }

    public UserVO getShareUser() {
        return shareUser;
    }

    public void setShareUser(UserVO shareUser) {
        this.shareUser = shareUser;
    }

    public boolean isOriginal() {
        return original;
    }

    public void setOriginal(boolean original) {
        this.original = original;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public int getEmotionCount() {
        return emotionCount;
    }

    public void setEmotionCount(int emotionCount) {
        this.emotionCount = emotionCount;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public List<EmotionVO> getEmotions() {
        return emotions;
    }

    public void setEmotions(List<EmotionVO> emotions) {
        this.emotions = emotions;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean isFavor() {
        return favor;
    }

    public void setFavor(boolean favor) {
        this.favor = favor;
    }

    public boolean getLongContent() {
        return longContent;
    }

    public void setLongContent(boolean longContent) {
        this.longContent = longContent;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getSharePostId() {
        return sharePostId;
    }

    public void setSharePostId(String sharePostId) {
        this.sharePostId = sharePostId;
    }

    public PostVO getSource() {
        return source;
    }

    public void setSource(PostVO source) {
        this.source = source;
    }

    public boolean isRef() {
        return isRef;
    }

    public void setRef(boolean isRef) {
        this.isRef = isRef;
    }
}
