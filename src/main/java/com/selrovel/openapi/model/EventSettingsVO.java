/*
 * Serializable set of ten boolean flags for an event, each with an is-getter and a setter, and
 * equals and hashCode over all ten. The no-arg constructor sets the defaults, so a fresh instance
 * starts from a mix of true and false rather than all false.
 */
package com.selrovel.openapi.model;

import java.io.Serializable;

/**
 * 活动设置 value object
 */
public class EventSettingsVO implements Serializable {

    /**
     * Fixed stream version id; bytes written under another id fail to deserialize.
     */
    private static final long serialVersionUID = 1321277154916514861L;

    /**
     * Flag fields carry the is prefix, so bean tools see properties such as allowCode through
     * isAllowCode and setAllowCode.
     */
    private boolean isAllowCode;

    private boolean isAllowInvited;

    private boolean isAllowApply;

    private boolean isInviteLimited;

    private boolean isPostLimited;

    private boolean isExtShared;

    private boolean isAllowAccess;

    private boolean isAutoAcceptApply;

    private boolean isViewCode;

    private boolean isForbidPost;

    /**
     * Five flags start true (allowCode, allowInvited, allowAccess, autoAcceptApply, viewCode) and
     * five start false (allowApply, inviteLimited, postLimited, extShared, forbidPost). Java
     * deserialization does not run this constructor; it restores the stored values instead.
     */
    public EventSettingsVO() {
        isAllowCode = true;
        isAllowInvited = true;
        isAllowApply = false;
        isInviteLimited = false;
        isPostLimited = false;
        isExtShared = false;
        isAllowAccess = true;
        isAutoAcceptApply = true;
        isViewCode = true;
        isForbidPost = false;
    }
    
    /**
     * Setters only assign, and no flag is checked against another, so allowApply and
     * autoAcceptApply, for example, can be set independently.
     */
    public boolean isForbidPost() {
		return isForbidPost;
	}

	public void setForbidPost(boolean isForbidPost) {
		this.isForbidPost = isForbidPost;
	}

	public boolean isViewCode() {
		return isViewCode;
	}

	public void setViewCode(boolean isViewCode) {
		this.isViewCode = isViewCode;
	}

	public boolean isAutoAcceptApply() {
		return isAutoAcceptApply;
	}

	public void setAutoAcceptApply(boolean isAutoAcceptApply) {
		this.isAutoAcceptApply = isAutoAcceptApply;
	}

	public boolean isAllowAccess() {
		return isAllowAccess;
	}

	public void setAllowAccess(boolean isAllowAccess) {
		this.isAllowAccess = isAllowAccess;
	}

	public boolean isAllowCode() {
        return isAllowCode;
    }

    public boolean isAllowInvited() {
        return isAllowInvited;
    }

    public boolean isAllowApply() {
        return isAllowApply;
    }

    public void setAllowCode(boolean isAllowCode) {
        this.isAllowCode = isAllowCode;
    }

    public void setAllowInvited(boolean isAllowInvited) {
        this.isAllowInvited = isAllowInvited;
    }

    public void setAllowApply(boolean isAllowApply) {
        this.isAllowApply = isAllowApply;
    }

    public boolean isInviteLimited() {
        return isInviteLimited;
    }

    public void setInviteLimited(boolean isInviteLimited) {
        this.isInviteLimited = isInviteLimited;
    }

    public boolean isPostLimited() {
        return isPostLimited;
    }

    public void setPostLimited(boolean isPostLimited) {
        this.isPostLimited = isPostLimited;
    }

    public boolean isExtShared() {
        return isExtShared;
    }

    public void setExtShared(boolean isExtShared) {
        this.isExtShared = isExtShared;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Each flag adds 1231 when true and 1237 when false, the same values Boolean.hashCode
        // uses; starting from 1, a true allowAccess gives 31*1+1231 = 1262 after the first step.
        result = prime * result + (isAllowAccess ? 1231 : 1237);
        result = prime * result + (isAllowApply ? 1231 : 1237);
        result = prime * result + (isAllowCode ? 1231 : 1237);
        result = prime * result + (isAllowInvited ? 1231 : 1237);
        result = prime * result + (isAutoAcceptApply ? 1231 : 1237);
        result = prime * result + (isExtShared ? 1231 : 1237);
        result = prime * result + (isForbidPost ? 1231 : 1237);
        result = prime * result + (isInviteLimited ? 1231 : 1237);
        result = prime * result + (isPostLimited ? 1231 : 1237);
        result = prime * result + (isViewCode ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The getClass comparison makes a subclass instance unequal even when it has the same
        // flags.
        if (getClass() != obj.getClass())
            return false;
        EventSettingsVO other = (EventSettingsVO) obj;
        // All ten flags must match; the order of the checks only affects how soon a mismatch
        // returns false.
        if (isAllowAccess != other.isAllowAccess)
            return false;
        if (isAllowApply != other.isAllowApply)
            return false;
        if (isAllowCode != other.isAllowCode)
            return false;
        if (isAllowInvited != other.isAllowInvited)
            return false;
        if (isAutoAcceptApply != other.isAutoAcceptApply)
            return false;
        if (isExtShared != other.isExtShared)
            return false;
        if (isForbidPost != other.isForbidPost)
            return false;
        if (isInviteLimited != other.isInviteLimited)
            return false;
        if (isPostLimited != other.isPostLimited)
            return false;
        if (isViewCode != other.isViewCode)
            return false;
        return true;
    }

}
