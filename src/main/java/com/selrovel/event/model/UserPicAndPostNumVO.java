/*
 * Bundles two long post counts with a cover picture address for serialization. equals, hashCode
 * and toString each cover all three fields.
 */
package com.selrovel.event.model;

import java.io.Serializable;

public class UserPicAndPostNumVO implements Serializable{

	private static final long	serialVersionUID	= 3761197147517650171L;

    private long eventPostNum;
    private long postPostNum;
	
	private String coverPic;//图片地址


	public long getEventPostNum() {
		return eventPostNum;
	}

	public void setEventPostNum(long eventPostNum) {
		this.eventPostNum = eventPostNum;
	}

	public long getPostPostNum() {
		return postPostNum;
	}

	public void setPostPostNum(long postPostNum) {
		this.postPostNum = postPostNum;
	}

	public String getCoverPic() {
		return coverPic;
	}

	public void setCoverPic(String coverPic) {
		this.coverPic = coverPic;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((coverPic == null) ? 0 : coverPic.hashCode());
		// Folds each long into an int by XOR-ing its high and low 32 bits, matching Long.hashCode.
		// For example, 5 stays 5, and 2^32 becomes 1 because its high half is 1 and its low half
		// is 0.
		result = prime * result + (int) (eventPostNum ^ (eventPostNum >>> 32));
		result = prime * result + (int) (postPostNum ^ (postPostNum >>> 32));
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
		UserPicAndPostNumVO other = (UserPicAndPostNumVO) obj;
		if (coverPic == null) {
			if (other.coverPic != null)
				return false;
		} else if (!coverPic.equals(other.coverPic))
			return false;
		// Primitive longs are compared by value with ==; the null check above is needed only for
		// coverPic.
		if (eventPostNum != other.eventPostNum)
			return false;
		if (postPostNum != other.postPostNum)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "UserPicAndPostNumVO [eventPostNum=" + eventPostNum
				+ ", postPostNum=" + postPostNum + ", coverPic=" + coverPic + "]";
	}
	
	
}
