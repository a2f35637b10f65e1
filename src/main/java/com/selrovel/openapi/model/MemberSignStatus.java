/*
 * Carries a member's sign-in state as returned by a query: level, total and consecutive sign-in
 * counts, a signed-in flag, score and level score. Every field is a primitive, so an unset value
 * reads as 0 or false. equals and hashCode cover all six fields, and toString prints them in
 * declaration order.
 */
package com.selrovel.openapi.model;

import java.io.Serializable;

/**
 * 会员体系中签到模块的查询返回对象
 * 
 */

public class MemberSignStatus implements Serializable {

    /**
     * uid
     */
    private static final long serialVersionUID = -7149956460546557153L;

    private int               level;               //等级

    private int               signedInCounter;     //签到次数

    private int               continuedSignInCounter; //连续签到天数

    /**
     * The field is named isSignedIn, but its accessors are isSignedIn() and setSignedIn(), so bean
     * tools see a property called signedIn.
     */
    private boolean           isSignedIn;          //是否签到

    private int               score;               //分数

    private int               levelScore;          //等级分数

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSignedInCounter() {
        return signedInCounter;
    }

    public void setSignedInCounter(int signedInCounter) {
        this.signedInCounter = signedInCounter;
    }

    public int getContinuedSignInCounter() {
        return continuedSignInCounter;
    }

    public void setContinuedSignInCounter(int continuedSignInCounter) {
        this.continuedSignInCounter = continuedSignInCounter;
    }

    public boolean isSignedIn() {
        return isSignedIn;
    }

    public void setSignedIn(boolean isSignedIn) {
        this.isSignedIn = isSignedIn;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getLevelScore() {
        return levelScore;
    }

    public void setLevelScore(int levelScore) {
        this.levelScore = levelScore;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + continuedSignInCounter;
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false; with every number
        // 0 and the flag true, the steps give 31, then 2192, then four more multiplications by 31,
        // ending at 2024358032.
        result = prime * result + (isSignedIn ? 1231 : 1237);
        result = prime * result + level;
        result = prime * result + levelScore;
        result = prime * result + score;
        result = prime * result + signedInCounter;
        return result;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match, so a subclass instance never equals a MemberSignStatus; after that
        // the six fields are compared one by one, and the first difference returns false.
        if (getClass() != obj.getClass()) {
            return false;
        }
        MemberSignStatus other = (MemberSignStatus) obj;
        if (continuedSignInCounter != other.continuedSignInCounter) {
            return false;
        }
        if (isSignedIn != other.isSignedIn) {
            return false;
        }
        if (level != other.level) {
            return false;
        }
        if (levelScore != other.levelScore) {
            return false;
        }
        if (score != other.score) {
            return false;
        }
        if (signedInCounter != other.signedInCounter) {
            return false;
        }
        return true;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Prints the flag under the label isSignedIn, not signedIn.
        return "MemberSignStatus [level=" + level + ", signedInCounter=" + signedInCounter
               + ", continuedSignInCounter=" + continuedSignInCounter + ", isSignedIn="
               + isSignedIn + ", score=" + score + ", levelScore=" + levelScore + "]";
    }

}
