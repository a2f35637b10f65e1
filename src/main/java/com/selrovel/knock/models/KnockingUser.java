/*
 * Carries one user's knock statistics: id, creation time, gender, type, and four counters for
 * knocks sent, knocks received and the successes of each. The counters and createTime start at -1,
 * which keeps an unloaded value apart from a real zero. getSuccessRate turns the two received
 * counters into a ratio. equals and hashCode agree on every field except profile, so two users
 * that differ only in profile compare equal.
 */
package com.selrovel.knock.models;

import com.selrovel.user.model.Profile;

import java.io.Serializable;

public class KnockingUser implements Serializable {
    private static final long serialVersionUID = 2214933716236262899L;
    /**
     * Left out of equals, hashCode and toString.
     */
    private Profile profile;
    private String id;
    /**
     * -1 means not set; gender defaults to "unknown" and type to 0.
     */
    private long createTime = -1;
    private String gender = "unknown";
    /**
     * Counter comments here mark sent-versus-received direction; keep them paired with the getters
     * when editing.
     */
    private long knockingSuccessCount = -1; //我敲成功了多少人
    private long knockedCount = -1; //别人敲了我多少次
    private long knockedSuccessCount = -1; //多少人敲我心成功
    private long knockingCount = -1; // 我敲了多少人
    private int type=0;

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public long getKnockedSuccessCount() {
        return knockedSuccessCount;
    }

    public void setKnockedSuccessCount(long knockedSuccessCount) {
        this.knockedSuccessCount = knockedSuccessCount;
    }

    public long getKnockingCount() {
        return knockingCount;
    }

    public void setKnockingCount(long knockingCount) {
        this.knockingCount = knockingCount;
    }

    public long getKnockingSuccessCount() {
        return knockingSuccessCount;
    }

    public void setKnockingSuccessCount(long knockingSuccessCount) {
        this.knockingSuccessCount = knockingSuccessCount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public double getSuccessRate() {
        // Returns 0 when either received counter is below 1, which covers the -1 defaults and
        // prevents division by zero; otherwise 1.0 forces floating division, e.g. 3 successes of
        // 12 knocks gives 3.0 / 12 = 0.25.
        return (knockedSuccessCount < 1 || knockedCount < 1) ? 0 : (1.0 * knockedSuccessCount / knockedCount);
    }

    public long getKnockedCount() {
        return knockedCount;
    }

    public void setKnockedCount(long knockedCount) {
        this.knockedCount = knockedCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof KnockingUser)) return false;

        KnockingUser that = (KnockingUser) o;

        if (createTime != that.createTime) return false;
        if (knockedCount != that.knockedCount) return false;
        if (knockedSuccessCount != that.knockedSuccessCount) return false;
        if (knockingCount != that.knockingCount) return false;
        if (knockingSuccessCount != that.knockingSuccessCount) return false;
        if (type != that.type) return false;
        if (gender != null ? !gender.equals(that.gender) : that.gender != null) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        // Each long is folded into an int by XORing its high and low 32 bits, the same mix
        // Long.hashCode uses.
        result = 31 * result + (int) (createTime ^ (createTime >>> 32));
        result = 31 * result + (gender != null ? gender.hashCode() : 0);
        result = 31 * result + (int) (knockingSuccessCount ^ (knockingSuccessCount >>> 32));
        result = 31 * result + (int) (knockedCount ^ (knockedCount >>> 32));
        result = 31 * result + (int) (knockedSuccessCount ^ (knockedSuccessCount >>> 32));
        result = 31 * result + (int) (knockingCount ^ (knockingCount >>> 32));
        result = 31 * result + type;
        return result;
    }

    @Override
    public String toString() {
        return "KnockingUser{" +
                "id='" + id + '\'' +
                ", createTime=" + createTime +
                ", gender='" + gender + '\'' +
                ", knockingSuccessCount=" + knockingSuccessCount +
                ", knockedCount=" + knockedCount +
                ", knockedSuccessCount=" + knockedSuccessCount +
                ", knockingCount=" + knockingCount +
                ", type=" + type +
                '}';
    }
}
