/*
 * Identifies a recommended user by id, together with the time the object was created. Because the
 * constructor is protected, instances come from newInstance or a subclass. Equality and hashing
 * use the id alone, so in a set two entries with the same id collapse into one whatever their
 * times.
 */
package com.selrovel.knock.models;

import java.io.Serializable;

public class KnockingRecommendUser  implements Serializable {

	private static final long serialVersionUID = -3719878173504955095L;
	
	private String id;
	/**
	 * Set from the clock, in milliseconds since the epoch, when the object is built;
	 * setRecommendTime can replace it.
	 */
	private long recommendTime = System.currentTimeMillis();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof KnockingRecommendUser)) return false;

        KnockingRecommendUser that = (KnockingRecommendUser) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    protected KnockingRecommendUser() {
    }

    public static KnockingRecommendUser newInstance(String id) {
        KnockingRecommendUser u = new KnockingRecommendUser();
        u.setId(id);
        return u;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

	public long getRecommendTime() {
		return recommendTime;
	}

	public void setRecommendTime(long recommendTime) {
		this.recommendTime = recommendTime;
	}

}
