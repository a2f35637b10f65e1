/*
 * Holds the result of one sign-in: eight int figures covering points gained, total score, points
 * to the next level, the level, which sign-in this is, the consecutive run and the total count
 * including make-up sign-ins, the reward type, and three prompt strings. Callers either use the
 * no-argument constructor and then the setters, or pass all eleven values to the full constructor.
 * equals and hashCode cover all eleven fields.
 */
package com.selrovel.event.model;

import java.io.Serializable;

public class MemberSignResultVO implements Serializable {

	private static final long	serialVersionUID	= -7284108350375440754L;
	//本次签到获得积分
	private int						increasingScore;
	//积分统计
	private int						score;
	//距离下一等级还需要的积分
	private int						levelScore;
	//当前等级
	private int						level;
	//表明本次签到是第几次
	private int						signInIndex;
    //连续签到的次数
	private int						continuedSignInCounter;
	//已签到次数(包括补签)
	private int						signedInCounter;
	//本次签到的活动奖励类型
	private int						rewardType;
	//签到成功提示
	private String					signPrompt;
	//奖励提示：活动或者话题
	private String					rewardPrompt;

	//提升成功提示

	private String					upgradePrompt;


	/**
	 * Leaves every int at 0 and every String at null until the setters fill them.
	 */
	public MemberSignResultVO() {
		super();
	}

	/**
	 * Takes the values in field-declaration order. Eight adjacent ints and three Strings mean that
	 * swapping two arguments of the same type still compiles and silently stores values in the
	 * wrong fields, so callers must match this order exactly.
	 */
	public MemberSignResultVO(int increasingScore, int score, int levelScore, int level, int signInIndex,
			int continuedSignInCounter, int signedInCounter, int rewardType, String signPrompt, String rewardPrompt,
			String upgradePrompt) {
		super();
		this.increasingScore = increasingScore;
		this.score = score;
		this.levelScore = levelScore;
		this.level = level;
		this.signInIndex = signInIndex;
		this.continuedSignInCounter = continuedSignInCounter;
		this.signedInCounter = signedInCounter;
		this.rewardType = rewardType;
		this.signPrompt = signPrompt;
		this.rewardPrompt = rewardPrompt;
		this.upgradePrompt = upgradePrompt;
	}

	public int getLevelScore() {
		return levelScore;
	}

	public void setLevelScore(int levelScore) {
		this.levelScore = levelScore;
	}

	public int getContinuedSignInCounter() {
		return continuedSignInCounter;
	}

	public void setContinuedSignInCounter(int continuedSignInCounter) {
		this.continuedSignInCounter = continuedSignInCounter;
	}

	public int getRewardType() {
		return rewardType;
	}

	public void setRewardType(int rewardType) {
		this.rewardType = rewardType;
	}

	public String getSignPrompt() {
		return signPrompt;
	}

	public void setSignPrompt(String signPrompt) {
		this.signPrompt = signPrompt;
	}

	public String getRewardPrompt() {
		return rewardPrompt;
	}

	public void setRewardPrompt(String rewardPrompt) {
		this.rewardPrompt = rewardPrompt;
	}

	public int getIncreasingScore() {
		return increasingScore;
	}

	public void setIncreasingScore(int increasingScore) {
		this.increasingScore = increasingScore;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getSignInIndex() {
		return signInIndex;
	}

	public void setSignInIndex(int signInIndex) {
		this.signInIndex = signInIndex;
	}

	public int getSignedInCounter() {
		return signedInCounter;
	}

	public void setSignedInCounter(int signedInCounter) {
		this.signedInCounter = signedInCounter;
	}

	public String getUpgradePrompt() {
		return upgradePrompt;
	}

	public void setUpgradePrompt(String upgradePrompt) {
		this.upgradePrompt = upgradePrompt;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each int is added directly and each null String adds 0, with result = 31 * result +
		// value at every step. The order differs from declaration order, which is harmless as long
		// as equals covers the same set. If a field is added here, it must be added to equals too,
		// or equal objects could hash differently.
		result = prime * result + continuedSignInCounter;
		result = prime * result + increasingScore;
		result = prime * result + level;
		result = prime * result + levelScore;
		result = prime * result + ((rewardPrompt == null) ? 0 : rewardPrompt.hashCode());
		result = prime * result + ((upgradePrompt == null) ? 0 : upgradePrompt.hashCode());
		result = prime * result + rewardType;
		result = prime * result + score;
		result = prime * result + signInIndex;
		result = prime * result + ((signPrompt == null) ? 0 : signPrompt.hashCode());
		result = prime * result + signedInCounter;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// Ints are compared with == and Strings null-safely. Any mismatch returns false at once,
		// so later fields are not checked.
		MemberSignResultVO other = (MemberSignResultVO) obj;
		if (continuedSignInCounter != other.continuedSignInCounter)
			return false;
		if (increasingScore != other.increasingScore)
			return false;
		if (level != other.level)
			return false;
		if (levelScore != other.levelScore)
			return false;
		if (rewardPrompt == null) {
			if (other.rewardPrompt != null)
				return false;
		} else if (!rewardPrompt.equals(other.rewardPrompt))
			return false;
		if (upgradePrompt == null) {
			if (other.upgradePrompt != null)
				return false;
		} else if (!upgradePrompt.equals(other.upgradePrompt))
			return false;
		if (rewardType != other.rewardType)
			return false;
		if (score != other.score)
			return false;
		if (signInIndex != other.signInIndex)
			return false;
		if (signPrompt == null) {
			if (other.signPrompt != null)
				return false;
		} else if (!signPrompt.equals(other.signPrompt))
			return false;
		if (signedInCounter != other.signedInCounter)
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Lists all eleven fields in declaration order; a null prompt prints as "null".
		return "MemberSignResultVO [increasingScore=" + increasingScore + ", score=" + score + ", levelScore="
				+ levelScore + ", level=" + level + ", signInIndex=" + signInIndex + ", continuedSignInCounter="
				+ continuedSignInCounter + ", signedInCounter=" + signedInCounter + ", rewardType=" + rewardType
				+ ", signPrompt=" + signPrompt + ", rewardPrompt=" + rewardPrompt + ", upgradePrompt=" + upgradePrompt
				+ "]";
	}

}
