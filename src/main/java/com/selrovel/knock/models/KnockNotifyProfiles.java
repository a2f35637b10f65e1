/*
 * Carries a knock notification: a total, a knock type and the list of knocking users' profiles,
 * with plain getters and setters.
 */
package com.selrovel.knock.models;

import java.io.Serializable;
import java.util.List;

public class KnockNotifyProfiles implements Serializable {

	private static final long serialVersionUID = -2379430994097884396L;

	/**
	 * 敲门通知的数量
	 */
	private Integer total;

	private Integer knockType;// 敲门类型

	private List<KnockingUserProfile> knockingUserProfiles;

	public Integer getKnockType() {
		return knockType;
	}

	public void setKnockType(Integer knockType) {
		this.knockType = knockType;
	}

	public List<KnockingUserProfile> getKnockingUserProfiles() {
		return knockingUserProfiles;
	}

	public void setKnockingUserProfiles(
			List<KnockingUserProfile> knockingUserProfiles) {
		this.knockingUserProfiles = knockingUserProfiles;
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	/**
	 * Starts from 0 rather than 1 and folds in total, knockType and the list's own hash, with
	 * nulls counting as 0. equals is not overridden, so two distinct instances are never equal
	 * even when their hashes match.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 0;
		result = prime * result + ((total == null) ? 0 : total.hashCode());
		result = prime * result + ((knockType == null) ? 0 : knockType.hashCode());
		result = prime * result
				+ ((knockingUserProfiles == null) ? 0 : knockingUserProfiles.hashCode());
		return result;
	}

}
