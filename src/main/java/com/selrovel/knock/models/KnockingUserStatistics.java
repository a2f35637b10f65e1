/*
 * Extends BaseUserProfile with four knock counters held as nullable Longs. getKnockedCount and
 * getKnockingCount turn null into 0, while the two success-count getters return null as stored.
 * toString prints the raw fields, so counters that were never set show as null there.
 */
package com.selrovel.knock.models;

import java.util.Random;

/**
 * 知心Data Model
 */
public class KnockingUserStatistics extends BaseUserProfile {
    private static final long serialVersionUID = -7394188940862890164L;

    /**
     * 敲心者 被知音用户的敲成功次数
     */
    Long knockeeSuccessCount;

    /**
     * 知音用被敲心的成功次数
     */
    Long knockingSuccessCount;
    /**
     * 被敲心次数
     */
    Long knockedCount;
    /**
     * 敲心次数
     */
    Long knockingCount;

    public Long getKnockeeSuccessCount() {
        return knockeeSuccessCount;
    }


    public void setKnockeeSuccessCount(Long knockeeSuccessCount) {
        this.knockeeSuccessCount = knockeeSuccessCount;
    }

    public Long getKnockingSuccessCount() {
        return knockingSuccessCount;
    }

    public void setKnockingSuccessCount(Long knockingSuccessCount) {
        this.knockingSuccessCount = knockingSuccessCount;
    }

    public Long getKnockedCount() {
        // The conditional unboxes knockedCount to long and reboxes it, so a null field yields 0L.
        return knockedCount == null ? 0 : knockedCount;
    }

    public void setKnockedCount(Long knockedCount) {
        this.knockedCount = knockedCount;
    }

    public Long getKnockingCount() {
        return knockingCount == null ? 0 : knockingCount;
    }

    public void setKnockingCount(Long knockingCount) {
        this.knockingCount = knockingCount;
    }


    @Override
    public String toString() {
        String info ="KnockingUserStatistics[uid = "+getUid();
        info += ", avatar_url = " + getAvatar_url();
        info += ",name="+getName();
        info += ",knockedCount ="+knockedCount;
        info += ",knockingCount ="+knockingCount;
        info += ",knockingSuccessCount ="+knockingSuccessCount;
        info += ",knockeeSuccessCount ="+knockeeSuccessCount;
        info += "]";
        return info;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (getUid() == null ? 0: getUid().hashCode());
        result = 31 * result + (getName() != null ? getName().hashCode() : 0);
        // Casting long to int keeps only the low 32 bits of the count.
        result = 31 * result + (int) (knockedCount == null ? 0L : knockedCount.longValue());
        result = 31 * result + (int) (knockingCount == null ? 0L : knockingCount.longValue());
        result = 31 * result + (int) (knockingSuccessCount == null ? 0L : knockingSuccessCount.longValue());
        result = 31 * result + (int) (knockeeSuccessCount == null ? 0L : knockeeSuccessCount.longValue());
        Random  random  =  new  Random(result);
        result = 31 * result + random.nextInt(100000);
        return result;
    }
}
