/*
 * Bundles three separately settable lists into one serializable value, holding ConversationVO,
 * LWSessionVO and InstructionVO elements. Equality and hashing are derived from all three lists.
 * Each setter stores the reference it receives, and each getter returns that same reference, so a
 * caller that changes a returned list also changes this object.
 */
package com.selrovel.openapi.model.internal;

import com.selrovel.openapi.model.ConversationVO;

import java.io.Serializable;
import java.util.List;

/**
 * Session aggregation
 */
public class LWSessionAggregationVO implements Serializable {
	private static final long serialVersionUID = 2466130298565434193L;

	private List<ConversationVO> pubAccountList;
	private List<LWSessionVO> lwsessionList;
	private List<InstructionVO> instructionList;

	public List<ConversationVO> getPubAccountList() {
		return pubAccountList;
	}

	public void setPubAccountList(List<ConversationVO> pubAccountList) {
		this.pubAccountList = pubAccountList;
	}

	public List<LWSessionVO> getLwsessionList() {
		return lwsessionList;
	}

	public void setLwsessionList(List<LWSessionVO> lwsessionList) {
		this.lwsessionList = lwsessionList;
	}

	public List<InstructionVO> getInstructionList() {
		return instructionList;
	}

	public void setInstructionList(List<InstructionVO> instructionList) {
		this.instructionList = instructionList;
	}

	/**
	 * Folds the list hashes as 31*result + hash, starting with instructionList, and counts a null
	 * list as 0. With all three lists null the result is 31 cubed, 29791. List hashes follow their
	 * contents, so changing a list after the object is placed in a hash-based collection leaves it
	 * unfindable there.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((instructionList == null) ? 0 : instructionList.hashCode());
		result = prime * result + ((lwsessionList == null) ? 0 : lwsessionList.hashCode());
		result = prime * result + ((pubAccountList == null) ? 0 : pubAccountList.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class test means a subclass instance is never equal to this class, even with
		// equal lists.
		if (getClass() != obj.getClass())
			return false;
		LWSessionAggregationVO other = (LWSessionAggregationVO) obj;
		if (instructionList == null) {
			if (other.instructionList != null)
				return false;
		} else if (!instructionList.equals(other.instructionList))
			return false;
		if (lwsessionList == null) {
			if (other.lwsessionList != null)
				return false;
		} else if (!lwsessionList.equals(other.lwsessionList))
			return false;
		if (pubAccountList == null) {
			if (other.pubAccountList != null)
				return false;
		} else if (!pubAccountList.equals(other.pubAccountList))
			return false;
		return true;
	}

}
