/*
 * Holds reminder switches as seven boolean flags that all start as true, so a new instance has
 * every reminder on until a setter turns one off. Primitive fields mean no flag can be unset or
 * null. The deprecated message flag still takes part in toString, equals and hashCode, so it keeps
 * affecting comparisons.
 */
package com.selrovel.openapi.model.internal;

import java.io.Serializable;

public class RemindSettingsVO implements Serializable {
	private static final long serialVersionUID = -671569008555028479L;
	@Deprecated
	private boolean message = true;
	private boolean comment = true;
	private boolean at = true;
	private boolean friend = true;
	private boolean with = true;
	private boolean chat = true;
	private boolean showContentInApn = true;

	public boolean isShowContentInApn() {
		return showContentInApn;
	}

	public void setShowContentInApn(boolean showContentInApn) {
		this.showContentInApn = showContentInApn;
	}

	@Deprecated
	public boolean isMessage() {
		return message;
	}

	@Deprecated
	public void setMessage(boolean message) {
		this.message = message;
	}

	public boolean isChat() {
		return chat;
	}

	public void setChat(boolean chat) {
		this.chat = chat;
	}

	public boolean isComment() {
		return comment;
	}

	public void setComment(boolean comment) {
		this.comment = comment;
	}

	public boolean isAt() {
		return at;
	}

	public void setAt(boolean at) {
		this.at = at;
	}

	public boolean isFriend() {
		return friend;
	}

	public void setFriend(boolean friend) {
		this.friend = friend;
	}

	public boolean isWith() {
		return with;
	}

	public void setWith(boolean with) {
		this.with = with;
	}

	@Override
	public String toString() {
		return "RemindSettingsVO [message=" + message + ", comment=" + comment
				+ ", at=" + at + ", friend=" + friend + ", with=" + with
				+ ", chat=" + chat + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each flag adds 1231 when true and 1237 when false, matching Boolean.hashCode. With every
		// flag at its default of true, the int arithmetic wraps past Integer.MAX_VALUE on the
		// sixth step, and the result is 1100677134.
		result = prime * result + (at ? 1231 : 1237);
		result = prime * result + (comment ? 1231 : 1237);
		result = prime * result + (friend ? 1231 : 1237);
		result = prime * result + (message ? 1231 : 1237);
		result = prime * result + (with ? 1231 : 1237);
		result = prime * result + (chat ? 1231 : 1237);
		result = prime * result + (showContentInApn ? 1231 : 1237);
		return result;
	}

	/**
	 * All seven flags are compared as primitives, so equality needs every flag to match, including
	 * message. A subclass instance never matches because the class test requires the exact same
	 * class.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RemindSettingsVO other = (RemindSettingsVO) obj;
		if (at != other.at)
			return false;
		if (comment != other.comment)
			return false;
		if (friend != other.friend)
			return false;
		if (message != other.message)
			return false;
		if (with != other.with)
			return false;
		if (chat != other.chat) {
			return false;
		}
		if (showContentInApn != other.showContentInApn)
			return false;
		return true;
	}

}
