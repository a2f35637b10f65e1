package com.selrovel.knock.models;

import java.io.Serializable;

/**
 * A serializable bean of per-user knock statistics: id, name, gender, avatar URL and two long
 * counters. equals, hashCode and toString all use the same six fields.
 */
public class DetailKnockingUserStatistics implements Serializable {

    private static final long serialVersionUID = -3067884922792153402L;

    private String userId;

    private String name;

    private String gender;

    private String avatarURL;

    /**
     * Both counters start at -1 until they are set.
     */
    private long knockedCount = -1L;

    private long knockedSuccessCount = -1L;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarURL() {
        return avatarURL;
    }

    public void setAvatarURL(String avatarURL) {
        this.avatarURL = avatarURL;
    }

    public long getKnockedCount() {
        return knockedCount;
    }

    public void setKnockedCount(long knockedCount) {
        this.knockedCount = knockedCount;
    }

    public long getKnockedSuccessCount() {
        return knockedSuccessCount;
    }

    public void setKnockedSuccessCount(long knockedSuccessCount) {
        this.knockedSuccessCount = knockedSuccessCount;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof lets a subclass instance equal this one when all six fields match. The
        // counters are compared first as primitives.
        if (!(o instanceof DetailKnockingUserStatistics)) return false;

        DetailKnockingUserStatistics that = (DetailKnockingUserStatistics) o;

        if (knockedCount != that.knockedCount) return false;
        if (knockedSuccessCount != that.knockedSuccessCount) return false;
        if (avatarURL != null ? !avatarURL.equals(that.avatarURL) : that.avatarURL != null)
            return false;
        if (gender != null ? !gender.equals(that.gender) : that.gender != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = userId != null ? userId.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (gender != null ? gender.hashCode() : 0);
        result = 31 * result + (avatarURL != null ? avatarURL.hashCode() : 0);
        // Folds the long into an int the same way Long.hashCode does. For example, 5 gives 5, and
        // the default -1 gives 0xFFFFFFFF00000000, which casts to 0.
        result = 31 * result + (int) (knockedCount ^ (knockedCount >>> 32));
        result = 31 * result + (int) (knockedSuccessCount ^ (knockedSuccessCount >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Prints all six fields. A counter that was never set shows as -1.
        return "DetailKnockingUserStatistics{" +
                "userId='" + userId + '\'' +
                ", name='" + name + '\'' +
                ", gender='" + gender + '\'' +
                ", avatarURL='" + avatarURL + '\'' +
                ", knockedCount=" + knockedCount +
                ", knockedSuccessCount=" + knockedSuccessCount +
                '}';
    }
}
