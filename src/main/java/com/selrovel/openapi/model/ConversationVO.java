package com.selrovel.openapi.model;

import java.io.Serializable;
import java.util.List;


public class ConversationVO implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String id;
    protected String title;
    protected MessageVO lastMessage;
    protected List<MessageVO> unreadMessageList;
    protected String bizType;
    protected String type;
    protected List<UserVO> participants;
    protected String subType;
    protected String unreadCount;
    protected Boolean isOwner;
    protected boolean isOpenInviteLimit;
    protected String code;
    protected String announcement;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public MessageVO getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(MessageVO lastMessage) {
        this.lastMessage = lastMessage;
    }

    public List<MessageVO> getUnreadMessageList() {
        return unreadMessageList;
    }

    public void setUnreadMessageList(List<MessageVO> unreadMessageList) {
        this.unreadMessageList = unreadMessageList;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<UserVO> getParticipants() {
        return participants;
    }

    public void setParticipants(List<UserVO> participants) {
        this.participants = participants;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(String unreadCount) {
        this.unreadCount = unreadCount;
    }

    public Boolean getIsOwner() {
        return isOwner;
    }

    public void setIsOwner(Boolean isOwner) {
        this.isOwner = isOwner;
    }

    public boolean getIsOpenInviteLimit() {
        return isOpenInviteLimit;
    }

    public void setIsOpenInviteLimit(boolean isOpenInviteLimit) {
        this.isOpenInviteLimit = isOpenInviteLimit;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }
}
