/*
 * Gathers what one knock card shows: the knocked user's detailed profile, knock statistics,
 * friendship and switch flags, whether a knock is allowed with a text and a code, the knocked id,
 * and a feed. Every field is a boxed value or object, so any of them may be null until set.
 * equals, hashCode and toString all use the same thirteen fields and leave out canKnockCode,
 * knockedId and userFeed. Cards that differ only in those three therefore compare equal.
 */
package com.selrovel.knock.models;

import java.io.Serializable;

public class KnockingNameCard implements Serializable {

	private static final long serialVersionUID = -2379430994097884396L;
	
	/**
	 * Package access: apart from the setters, classes in this package can assign most fields
	 * directly. Only correctCount and isSelf are private.
	 */
	DetailUserProfile knockedProfile;

    Long knockedCount;      // 敲门次数

    /**
     * As a Double it is compared with Double.equals, so two NaN values match and 0.0 differs from
     * -0.0.
     */
    Double successRate;     // 敲门成功率

    Boolean hasKnocked;     // 是否被敲过门

    Boolean isFriend;       // 是否是朋友

    Boolean passedKnocked;  // 是否给被敲方堵住门

    Integer restCount;      //剩余次数
    
    Boolean knockedSwitchOn; // 是否允许被敲
    
    Boolean knockerSwitchOn; // 其他人对他的邀约开关

    private Integer correctCount;   // 正确次数（敲门者的猜中次数）

    private Boolean isSelf;         // 是否为自己的名片

    Boolean canKnock;       // 是否能敲门

    String canKnockInfo;    // 是否能敲门的描述
    
    Integer canKnockCode;        //不能敲门code
    
    String knockedId;       //被敲用户Id
    
    UserFeed userFeed;
    
    public Integer getCanKnockCode() {
		return canKnockCode;
	}

	public void setCanKnockCode(Integer canKnockCode) {
		this.canKnockCode = canKnockCode;
	}

	public String getKnockedId() {
		return knockedId;
	}

	public void setKnockedId(String knockedId) {
		this.knockedId = knockedId;
	}

    /**
     * Returns the stored UserFeed reference itself, so changes made through it affect this card.
     */
    public UserFeed getUserFeed() {
		return userFeed;
	}

	public void setUserFeed(UserFeed userFeed) {
		this.userFeed = userFeed;
	}

	/**
	 * canKnock, canKnockInfo and canKnockCode each have their own setter, and none of them updates
	 * the others, so callers set them together.
	 */
	public Boolean getCanKnock() {
        return canKnock;
    }

    public void setCanKnock(Boolean b) {
        this.canKnock = b;
    }

    public String getCanKnockInfo() {
        return canKnockInfo;
    }

    public void setCanKnockInfo(String result) {
        this.canKnockInfo = result;
    }

    public Integer getCorrectCount() {
        return correctCount;
    }

    public void setCorrectCount( Integer correctCount ) {
        this.correctCount = correctCount;
    }

    public Boolean getIsSelf() {
        return isSelf;
    }

    public void setIsSelf( Boolean isSelf ) {
        this.isSelf = isSelf;
    }

    public Boolean getKnockerSwitchOn() {
        return this.knockerSwitchOn;
    }

    public void setKnockerSwitchOn( Boolean knockerSwitchOn ) {
        this.knockerSwitchOn = knockerSwitchOn;
    }

    public void setKnockedSwitchOn( Boolean knockedSwitchOn ) {
        this.knockedSwitchOn = knockedSwitchOn;
    }

    public DetailUserProfile getKnockedProfile() {
        return knockedProfile;
    }

    public void setKnockedProfile( DetailUserProfile knockedProfile ) {
        this.knockedProfile = knockedProfile;
    }

    /**
     * Returns the boxed flag as stored. Unboxing a null here throws NullPointerException, so
     * callers test for null first.
     */
    public Boolean getKnockedSwitchOn() {
        return this.knockedSwitchOn;
    }

    public Long getKnockedCount() {
        return knockedCount;
    }

    public void setKnockedCount( Long knockedCount ) {
        this.knockedCount = knockedCount;
    }

    public Double getSuccessRate() {
        return successRate;
    }

    public void setSuccessRate( Double successRate ) {
        this.successRate = successRate;
    }

    public Boolean getHasKnocked() {
        return hasKnocked;
    }

    public void setHasKnocked( Boolean hasKnocked ) {
        this.hasKnocked = hasKnocked;
    }

    public Boolean getIsFriend() {
        return isFriend;
    }

    public void setIsFriend( Boolean isFriend ) {
        this.isFriend = isFriend;
    }

    public Boolean getPassedKnocked() {
        return passedKnocked;
    }

    public void setPassedKnocked( Boolean passedKnocked ) {
        this.passedKnocked = passedKnocked;
    }

    public Integer getRestCount() {
        return restCount;
    }

    public void setRestCount( Integer restCount ) {
        this.restCount = restCount;
    }

    /**
     * Nests knockedProfile through its own toString; null fields print as null.
     */
    @Override
    public String toString() {
        return "KnockingNameCard{" +
                "knockedProfile=" + knockedProfile +
                ", knockedCount=" + knockedCount +
                ", successRate=" + successRate +
                ", hasKnocked=" + hasKnocked +
                ", isFriend=" + isFriend +
                ", passedKnocked=" + passedKnocked +
                ", restCount=" + restCount +
                ", knockedSwitchOn=" + knockedSwitchOn +
                ", knockerSwitchOn=" + knockerSwitchOn +
                ", correctCount=" + correctCount +
                ", isSelf=" + isSelf +
                ", canKnock=" + canKnock +
                ", canKnockInfo=" + canKnockInfo +
                '}';
    }

    /**
     * Accepts any KnockingNameCard, subclasses included, and compares each field with the
     * null-aware pattern: two nulls match, but a null against a value does not. knockedProfile is
     * compared by DetailUserProfile.equals, which includes the inherited base fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof KnockingNameCard)) return false;

        KnockingNameCard that = (KnockingNameCard) o;

        if (correctCount != null ? !correctCount.equals(that.correctCount) : that.correctCount != null) return false;
        if (hasKnocked != null ? !hasKnocked.equals(that.hasKnocked) : that.hasKnocked != null) return false;
        if (isFriend != null ? !isFriend.equals(that.isFriend) : that.isFriend != null) return false;
        if (isSelf != null ? !isSelf.equals(that.isSelf) : that.isSelf != null) return false;
        if (knockedCount != null ? !knockedCount.equals(that.knockedCount) : that.knockedCount != null) return false;
        if (knockedProfile != null ? !knockedProfile.equals(that.knockedProfile) : that.knockedProfile != null)
            return false;
        if (knockedSwitchOn != null ? !knockedSwitchOn.equals(that.knockedSwitchOn) : that.knockedSwitchOn != null)
            return false;
        if (knockerSwitchOn != null ? !knockerSwitchOn.equals(that.knockerSwitchOn) : that.knockerSwitchOn != null)
            return false;
        if (passedKnocked != null ? !passedKnocked.equals(that.passedKnocked) : that.passedKnocked != null)
            return false;
        if (restCount != null ? !restCount.equals(that.restCount) : that.restCount != null) return false;
        if (successRate != null ? !successRate.equals(that.successRate) : that.successRate != null) return false;
        if (canKnock != null ? !canKnock.equals(that.canKnock) : that.canKnock != null) return false;
        if (canKnockInfo != null ? !canKnockInfo.equals(that.canKnockInfo) : that.canKnockInfo != null) return false;

        return true;
    }


    /**
     * Starts from knockedProfile's hash instead of 1, then folds in the other twelve fields in
     * declaration order with 31 as the multiplier. A card whose fields are all null hashes to 0.
     */
    @Override
    public int hashCode() {
        int result = knockedProfile != null ? knockedProfile.hashCode() : 0;
        result = 31 * result + (knockedCount != null ? knockedCount.hashCode() : 0);
        result = 31 * result + (successRate != null ? successRate.hashCode() : 0);
        result = 31 * result + (hasKnocked != null ? hasKnocked.hashCode() : 0);
        result = 31 * result + (isFriend != null ? isFriend.hashCode() : 0);
        result = 31 * result + (passedKnocked != null ? passedKnocked.hashCode() : 0);
        result = 31 * result + (restCount != null ? restCount.hashCode() : 0);
        result = 31 * result + (knockedSwitchOn != null ? knockedSwitchOn.hashCode() : 0);
        result = 31 * result + (knockerSwitchOn != null ? knockerSwitchOn.hashCode() : 0);
        result = 31 * result + (correctCount != null ? correctCount.hashCode() : 0);
        result = 31 * result + (isSelf != null ? isSelf.hashCode() : 0);
        result = 31 * result + (canKnock != null ? canKnock.hashCode() : 0);
        result = 31 * result + (canKnockInfo != null ? canKnockInfo.hashCode() : 0);
        return result;
    }
}
