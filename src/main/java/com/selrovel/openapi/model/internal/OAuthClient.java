/*
 * Holds an OAuth client's registration settings as fourteen mutable fields, each nullable and
 * exposed through plain getters and setters. No setter checks its input, so any value, null
 * included, is stored and later compared as it is. Value equality and hashing come from every
 * field, the secret among them.
 */
package com.selrovel.openapi.model.internal;

import java.io.Serializable;

/**
 * Serializable holder for an OAuth client's settings. equals, hashCode and toString each cover all
 * fourteen fields; toString masks the clientSecret value.
 */
public class OAuthClient implements Serializable {
	private static final long serialVersionUID = -7058548064854317563L;

	private String appKey;
	private String clientId;
	/**
	 * Only toString hides this value: the getter returns the real secret, and because the field is
	 * not transient, Java serialization writes it out as well.
	 */
	private String clientSecret;
	private String clientName;
	private String postVisibility;
	private String commentVisibility;
	private String notificationVisbility;
	/**
	 * This field and isSSOGranted are Boolean wrappers, so each has three states: true, false, or
	 * null when unset. equals and hashCode treat null and false as different values.
	 */
	private Boolean isOfficial;
	private Boolean isSSOGranted;
	private String scope;
	private String clienAuthLevel;
	private String icon;
	private String iosSchema;
	private String androidPackage;

	/**
	 * The getIs prefix on a Boolean wrapper makes bean introspection report this property as
	 * isSSOGranted.
	 */
	public Boolean getIsSSOGranted() {
		return isSSOGranted;
	}

	public void setIsSSOGranted(Boolean isSSOGranted) {
		this.isSSOGranted = isSSOGranted;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public String getPostVisibility() {
		return postVisibility;
	}

	public void setPostVisibility(String postVisibility) {
		this.postVisibility = postVisibility;
	}

	public String getCommentVisibility() {
		return commentVisibility;
	}

	public void setCommentVisibility(String commentVisibility) {
		this.commentVisibility = commentVisibility;
	}

	public String getNotificationVisbility() {
		return notificationVisbility;
	}

	public void setNotificationVisbility(String notificationVisbility) {
		this.notificationVisbility = notificationVisbility;
	}

	public Boolean getIsOfficial() {
		return isOfficial;
	}

	public void setIsOfficial(Boolean isOfficial) {
		this.isOfficial = isOfficial;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getClienAuthLevel() {
		return clienAuthLevel;
	}

	public void setClienAuthLevel(String clienAuthLevel) {
		this.clienAuthLevel = clienAuthLevel;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIosSchema() {
		return iosSchema;
	}

	public void setIosSchema(String iosSchema) {
		this.iosSchema = iosSchema;
	}

	public String getAndroidPackage() {
		return androidPackage;
	}

	public void setAndroidPackage(String androidPackage) {
		this.androidPackage = androidPackage;
	}

	/**
	 * Fields are folded in the order of their names as 31*result + hash, with null counted as 0. A
	 * Boolean adds 1231 for true and 1237 for false, so changing isOfficial from null to false
	 * changes the hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((androidPackage == null) ? 0 : androidPackage.hashCode());
		result = prime * result + ((appKey == null) ? 0 : appKey.hashCode());
		result = prime * result + ((clienAuthLevel == null) ? 0 : clienAuthLevel.hashCode());
		result = prime * result + ((clientId == null) ? 0 : clientId.hashCode());
		result = prime * result + ((clientName == null) ? 0 : clientName.hashCode());
		// The secret is part of the hash, so two clients whose toString output is identical can
		// still hash differently.
		result = prime * result + ((clientSecret == null) ? 0 : clientSecret.hashCode());
		result = prime * result + ((commentVisibility == null) ? 0 : commentVisibility.hashCode());
		result = prime * result + ((icon == null) ? 0 : icon.hashCode());
		result = prime * result + ((iosSchema == null) ? 0 : iosSchema.hashCode());
		result = prime * result + ((isOfficial == null) ? 0 : isOfficial.hashCode());
		result = prime * result + ((isSSOGranted == null) ? 0 : isSSOGranted.hashCode());
		result = prime * result + ((notificationVisbility == null) ? 0 : notificationVisbility.hashCode());
		result = prime * result + ((postVisibility == null) ? 0 : postVisibility.hashCode());
		result = prime * result + ((scope == null) ? 0 : scope.hashCode());
		return result;
	}

	/**
	 * Walks the fields in the same order as hashCode and returns false at the first mismatch. Two
	 * nulls count as equal; a null against a non-null value does not.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match is required, so a subclass instance never equals an OAuthClient,
		// and equals stays symmetric when a subclass adds fields.
		if (getClass() != obj.getClass())
			return false;
		OAuthClient other = (OAuthClient) obj;
		if (androidPackage == null) {
			if (other.androidPackage != null)
				return false;
		} else if (!androidPackage.equals(other.androidPackage))
			return false;
		if (appKey == null) {
			if (other.appKey != null)
				return false;
		} else if (!appKey.equals(other.appKey))
			return false;
		if (clienAuthLevel == null) {
			if (other.clienAuthLevel != null)
				return false;
		} else if (!clienAuthLevel.equals(other.clienAuthLevel))
			return false;
		if (clientId == null) {
			if (other.clientId != null)
				return false;
		} else if (!clientId.equals(other.clientId))
			return false;
		if (clientName == null) {
			if (other.clientName != null)
				return false;
		} else if (!clientName.equals(other.clientName))
			return false;
		// Secrets are compared with String.equals, so any difference in case or whitespace makes
		// two clients unequal.
		if (clientSecret == null) {
			if (other.clientSecret != null)
				return false;
		} else if (!clientSecret.equals(other.clientSecret))
			return false;
		if (commentVisibility == null) {
			if (other.commentVisibility != null)
				return false;
		} else if (!commentVisibility.equals(other.commentVisibility))
			return false;
		if (icon == null) {
			if (other.icon != null)
				return false;
		} else if (!icon.equals(other.icon))
			return false;
		if (iosSchema == null) {
			if (other.iosSchema != null)
				return false;
		} else if (!iosSchema.equals(other.iosSchema))
			return false;
		if (isOfficial == null) {
			if (other.isOfficial != null)
				return false;
		} else if (!isOfficial.equals(other.isOfficial))
			return false;
		if (isSSOGranted == null) {
			if (other.isSSOGranted != null)
				return false;
		} else if (!isSSOGranted.equals(other.isSSOGranted))
			return false;
		if (notificationVisbility == null) {
			if (other.notificationVisbility != null)
				return false;
		} else if (!notificationVisbility.equals(other.notificationVisbility))
			return false;
		if (postVisibility == null) {
			if (other.postVisibility != null)
				return false;
		} else if (!postVisibility.equals(other.postVisibility))
			return false;
		if (scope == null) {
			if (other.scope != null)
				return false;
		} else if (!scope.equals(other.scope))
			return false;
		return true;
	}

	/**
	 * A non-null secret always prints as four asterisks, whatever its length, and a null one
	 * prints as null. The output therefore shows only whether a secret is set. The other fields
	 * are concatenated directly, with nulls printed as null.
	 */
	@Override
	public String toString() {
		return "OAuthClient [appKey=" + appKey + ", clientId=" + clientId
				+ ", clientSecret=" + (clientSecret == null ? null : "****") + ", clientName="
				+ clientName + ", postVisibility=" + postVisibility
				+ ", commentVisibility=" + commentVisibility
				+ ", notificationVisbility=" + notificationVisbility
				+ ", isOfficial=" + isOfficial + ", isSSOGranted="
				+ isSSOGranted + ", scope=" + scope + ", clienAuthLevel="
				+ clienAuthLevel + ", icon=" + icon + ", iosSchema="
				+ iosSchema + ", androidPackage=" + androidPackage + "]";
	}

}
