/*
 * Pairs a DetailUserProfile, fixed at construction, with a promotion time, a creation time and a
 * knocked count. The count is kept non-negative by the setter and checked again on read, e.g.
 * setKnockedCount(-5) stores 0 and getKnockedCount returns 0.
 */
package com.selrovel.knock.models;

import java.io.Serializable;
import java.util.Date;

public class PromoteKnockingCandidate implements Serializable{
    /**
     * Final and set only by the constructor; there is no no-argument constructor.
     */
    private final DetailUserProfile detailUserProfile;
    private Date promotedTime;
    private long knockedCount;
    private Date createTime;

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public PromoteKnockingCandidate(DetailUserProfile detailUserProfile){
        this.detailUserProfile = detailUserProfile;
    }


    public DetailUserProfile getDetailUserProfile() {
        return detailUserProfile;
    }

    public Date getPromotedTime() {
        return promotedTime;
    }

    public void setPromotedTime(Date promotedTime) {
        this.promotedTime = promotedTime;
    }

    public long getKnockedCount() {
        // The field starts at 0 and the setter never stores a negative, so this check is a second
        // guard.
        return knockedCount >= 0 ? knockedCount : 0;
    }

    public void setKnockedCount(long knockedCount) {
        if (knockedCount<0) {
            this.knockedCount = 0;
        } else {
            this.knockedCount = knockedCount;
        }
    }
}
