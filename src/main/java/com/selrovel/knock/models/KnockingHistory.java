/*
 * Records one knock between a knocker uid and a knocked uid, with its status, time and a total
 * count. It is a serializable holder with no equality or hashing of its own.
 */
package com.selrovel.knock.models;

import java.io.Serializable;
import java.util.Date;

public class KnockingHistory implements Serializable {

	private static final long serialVersionUID = 8569893241274358388L;
	private Long	id;

    /**
     * status, knockTime and totalCount have package access, so classes in this package can read
     * and write them without the accessors.
     */
    Boolean status;
    private String	knockedUid;
    private String	knockerUid;
    Date knockTime;
    
    Integer	totalCount;
    
    public Date getKnockTime() {
		return knockTime;
	}

	public void setKnockTime(Date knockTime) {
		this.knockTime = knockTime;
	}

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

    public Long getId() {
        return id;
    }

    public void setId( Long id ) {
        this.id = id;
    }

	public String getKnockedUid() {
		return knockedUid;
	}

	public void setKnockedUid(String knockedUid) {
		this.knockedUid = knockedUid;
	}

	public String getKnockerUid() {
		return knockerUid;
	}

	public void setKnockerUid(String knockerUid) {
		this.knockerUid = knockerUid;
	}

	public Boolean getStatus() {
		return status;
	}

	public void setStatus(Boolean status) {
		this.status = status;
	}

}
