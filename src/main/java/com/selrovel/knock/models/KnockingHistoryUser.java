/*
 * Describes one entry in a knock history: a base profile, flags for knocking, passing and
 * friendship, whether that profile's user was the knocker, and the knock time. The fields have
 * package access alongside their accessors. toString and hashCode cover all six fields. equals is
 * inherited from Object and compares identity, so two entries holding the same values are equal
 * only when they are the same object.
 */
package com.selrovel.knock.models;

import java.io.Serializable;
import java.util.Date;

public class KnockingHistoryUser implements Serializable {

    private static final long serialVersionUID = -2224045006728136891L;

    BaseUserProfile baseProfile;
    Boolean hasKnocked;
    Boolean hasPassed;
    Boolean isFriend;
    Date knockTime;
    Boolean isKnocker;

    public Boolean getIsKnocker() {
        return isKnocker;
    }

    public void setIsKnocker(Boolean isKnocker) {
        this.isKnocker = isKnocker;
    }

    public Date getKnockTime() {
        return knockTime;
    }

    public void setKnockTime(Date knockTime) {
        this.knockTime = knockTime;
    }

    public BaseUserProfile getBaseProfile() {
        return baseProfile;
    }

    public void setBaseProfile(BaseUserProfile baseProfile) {
        this.baseProfile = baseProfile;
    }

    public Boolean getHasKnocked() {
        return hasKnocked;
    }

    public void setHasKnocked(Boolean hasKnocked) {
        this.hasKnocked = hasKnocked;
    }

    public Boolean getHasPassed() {
        return hasPassed;
    }

    public void setHasPassed(Boolean hasPassed) {
        this.hasPassed = hasPassed;
    }

    public Boolean getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(Boolean isFriend) {
        this.isFriend = isFriend;
    }

    /**
     * Joins the parts in a fixed order. Null fields print as the text null, and baseProfile
     * contributes its own toString.
     */
    @Override
    public String toString() {
        String result = "KnockingHistoryUser[" + "baseProfile = " + baseProfile;
        String hasKnockResult = ", hasKnocked = " + hasKnocked;
        String hasPassedResult = ",hasPassed=" + hasPassed;
        String hasIsFriendResult = ",isFriend =" + isFriend ;
        String isHasKnockTimeResult = ",knockTime =" + knockTime ;
        String isHasKnockerResult = ",isKnocker =" + isKnocker ;
        

        return result + hasKnockResult + hasPassedResult + hasIsFriendResult + isHasKnockTimeResult + isHasKnockerResult +"]";
    }

    /**
     * Uses the 31-based fold starting from 1. knockTime adds the Date's hash, which follows its
     * millisecond value, and baseProfile adds its own hashCode.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((baseProfile == null) ? 0 : baseProfile.hashCode());
        result = prime * result + ((hasKnocked == null) ? 0 : hasKnocked.hashCode());
        result = prime * result + ((hasPassed == null) ? 0 : hasPassed.hashCode());
        result = prime * result + ((isFriend == null) ? 0 : isFriend.hashCode());
        result = prime * result + ((knockTime == null) ? 0 : knockTime.hashCode());
        result = prime * result + ((isKnocker == null) ? 0 : isKnocker.hashCode());

        return result;
    }

}
