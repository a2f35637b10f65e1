package com.selrovel.openapi.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;


public class MessageVO implements Serializable {

    private static final long serialVersionUID = 1L;

    protected List<Map<String, Object>> attachments;
    protected UserVO sender;
    protected String flag;
    protected String content;
    protected Date createdAt;
    protected String id;
    protected String postId;
    protected String liveAvatar;
    protected String storeStatus;
    protected String flagStatus;
    protected boolean read;
    protected String creatorType;
    protected int validTime;
    protected boolean trust;
    protected Boolean needCallback;
    protected String attachmentType;

    public List<Map<String, Object>> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Map<String, Object>> attachments) {
        this.attachments = attachments;
    }

    public UserVO getSender() {
        return sender;
    }

    public void setSender(UserVO sender) {
        this.sender = sender;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getLiveAvatar() {
        return liveAvatar;
    }

    public void setLiveAvatar(String liveAvatar) {
        this.liveAvatar = liveAvatar;
    }

    public String getStoreStatus() {
        return storeStatus;
    }

    public void setStoreStatus(String storeStatus) {
        this.storeStatus = storeStatus;
    }

    public String getFlagStatus() {
        return flagStatus;
    }

    public void setFlagStatus(String flagStatus) {
        this.flagStatus = flagStatus;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getCreatorType() {
        return creatorType;
    }

    public void setCreatorType(String creatorType) {
        this.creatorType = creatorType;
    }

    public int getValidTime() {
        return validTime;
    }

    public void setValidTime(int validTime) {
        this.validTime = validTime;
    }

    public boolean isTrust() {
        return trust;
    }

    public void setTrust(boolean trust) {
        this.trust = trust;
    }

    public Boolean getNeedCallback() {
        return needCallback;
    }

    public void setNeedCallback(Boolean needCallback) {
        this.needCallback = needCallback;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(String attachmentType) {
        this.attachmentType = attachmentType;
    }
}
