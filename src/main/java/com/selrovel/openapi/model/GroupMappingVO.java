package com.selrovel.openapi.model;

import java.io.Serializable;


public class GroupMappingVO implements Serializable {

    private static final long serialVersionUID = 1L;

    protected boolean isDeleted;
    protected String friendId;
    protected String groupId;

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
