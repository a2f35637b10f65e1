/*
 * Carries a serializable outcome made of two Boolean flags, timeout and isok, and an eggid string.
 * equals and hashCode treat a null field as equal only to null.
 */
package com.selrovel.distance.model;

import java.io.Serializable;

public class ChouJiangResult implements Serializable {
	private static final long	serialVersionUID	= 6590542475576575383L;
	private Boolean				timeout;
	private Boolean				isok;
	private String				eggid;

	public ChouJiangResult() {
	}

	public ChouJiangResult(Boolean timeout, Boolean isok, String eggid) {
		super();
		this.timeout = timeout;
		this.isok = isok;
		this.eggid = eggid;
	}

	public Boolean getTimeout() {
		return timeout;
	}

	public void setTimeout(Boolean timeout) {
		this.timeout = timeout;
	}

	public Boolean getIsok() {
		return isok;
	}

	public void setIsok(Boolean isok) {
		this.isok = isok;
	}

	public String getEggid() {
		return eggid;
	}

	public void setEggid(String eggid) {
		this.eggid = eggid;
	}

	@Override
	public int hashCode() {
		// Returns eggid's hash only when all three fields are non-null, else 0; equal objects
		// share the same fields, so they always get the same hash.
		if (isok != null && eggid != null && timeout != null) {
			return eggid.hashCode();
		}
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (this != obj) {
			if (obj == null) {
				return false;
			}
			if (this.getClass() != obj.getClass()) {
				return false;
			}
			final ChouJiangResult other = (ChouJiangResult) obj;
			// Compares the flags without risking a null dereference: two nulls match, but null and
			// FALSE do not.
			if (!(this.isok == null ? other.isok == null : this.isok.equals(other.isok))
					|| !(this.timeout == null ? other.timeout == null : this.timeout.equals(other.timeout))) {
				return false;
			}
			// A null eggid matches only a null eggid.
			if (eggid == null) {
				if (other.eggid != null) {
					return false;
				}
			} else {
				if (other.eggid == null) {
					return false;
				}
				return this.eggid.equals(other.eggid);
			}
		}
		return true;
	}
}
