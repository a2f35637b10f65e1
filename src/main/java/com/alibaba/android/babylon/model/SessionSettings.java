/*
 * Holds per-conversation display settings: the chat background, nickname display, group code,
 * invite limit, owner flag, and the group announcement with its read state. The object can be
 * stored either as Java serialization bytes through CacheModel or as a hand-built JSON string, and
 * createFromSerializeBytes and parserJsonString read each form back. Both readers return null
 * instead of throwing when the input cannot be read. The JSON parser checks optional keys with
 * containsKey, so text lacking them still parses.
 */
package com.alibaba.android.babylon.model;

import com.alibaba.android.babylon.infrastructure.db.CacheModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import unnamed.Logger2;

public class SessionSettings implements Serializable {
	private static final long serialVersionUID = 7113551553370381032L;
	private static final String TAG = SessionSettings.class.getSimpleName();
	public static final int NOT_REMIND_VALUE = 1;
	public static final int DEFAULT_REMIND_VALUE = 0;
	public static final int INVALID_REMIND = -1;

	public static enum BackgroundType {
		Default, Customer
	}

	/**
	 * The constructor sets this to Default, so a fresh instance starts with a type.
	 */
	private BackgroundType backgroundType = null;
	private long backgroundUpdateTime = 0L;
	private String backgroundFileName;
	// 展示发送者昵称
	private boolean isShowNickname = true;
	// 群code
	private String code;
	private boolean isOpenInviteLimits = false;
	// 是否有群主
	private Boolean hasOwner = null;
	// 群公告
	private String groupAnnouncement;
	// 是否读取了群公告
	private Boolean isReadAnnouncement = null;

	public String getGroupAnnouncement() {
		return groupAnnouncement;
	}

	public void setGroupAnnouncement(String groupAnnouncement) {
		this.groupAnnouncement = groupAnnouncement;
	}

	public boolean isReadAnnouncement() {
		// The unset state counts as read, so the announcement is reported unread only after
		// setReadAnnouncement(false).
		return isReadAnnouncement == null ? true : isReadAnnouncement;
	}

	public void setReadAnnouncement(boolean isReadAnnouncement) {
		this.isReadAnnouncement = isReadAnnouncement;
	}

	public SessionSettings() {
		backgroundType = BackgroundType.Default;
	}

	public BackgroundType getBackgroundType() {
		return backgroundType;
	}

	public void setBackgroundType(BackgroundType backgroundType) {
		this.backgroundType = backgroundType;
	}

	/**
	 * Only the exact name "Customer" selects Customer; any other text, including null, falls back
	 * to Default.
	 */
	public void setBackgroundType(String type) {
		if (BackgroundType.Customer.name().equals(type)) {
			backgroundType = BackgroundType.Customer;
		} else {
			backgroundType = BackgroundType.Default;
		}
	}

	public String getBackgroundFileName() {
		return backgroundFileName;
	}

	public void setBackgroundFileName(String backgroundFileName) {
		this.backgroundFileName = backgroundFileName;
	}

	public void setBackgroundUpdateTime(long time) {
		this.backgroundUpdateTime = time;
	}

	public long getBackgroundUpdateTime() {
		return backgroundUpdateTime;
	}

	public void setIsShowNickname(boolean isShowNickname) {
		this.isShowNickname = isShowNickname;
	}

	public boolean isShowNickname() {
		return isShowNickname;
	}

	public byte[] getSerializeBytes() {
		return CacheModel.parseObjectToSerializeBytes(this);
	}

	/**
	 * null input, a failed read, or bytes that do not hold a SessionSettings all give null instead
	 * of an exception.
	 */
	public static SessionSettings createFromSerializeBytes(byte[] bytes) {
		SessionSettings settings = null;
		try {
			if (bytes != null) {
				settings = (SessionSettings) CacheModel.parseSerializeBytesToObject(bytes);
			}
		} catch (Throwable t) {
			settings = null;
		}
		return settings;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isOpenInviteLimits() {
		return isOpenInviteLimits;
	}

	public void setOpenInviteLimits(boolean isOpenInviteLimits) {
		this.isOpenInviteLimits = isOpenInviteLimits;
	}

	public Boolean getHasOwner() {
		return hasOwner;
	}

	public void setHasOwner(Boolean hasOwner) {
		this.hasOwner = hasOwner;
	}

	/**
	 * Builds the JSON by string concatenation. code and hasOwner are left out while null; every
	 * other field is always written.
	 */
	public String toJsonString() {
		StringBuilder sbBuilder = new StringBuilder();
		sbBuilder.append("{");
		sbBuilder.append("\"backgroundType\":\"" + backgroundType.name() + "\"");
		sbBuilder.append(",\"backgroundUpdateTime\":" + backgroundUpdateTime);
		sbBuilder.append(",\"backgroundFileName\":\"" + backgroundFileName + "\"");
		sbBuilder.append(",\"remind\":" + 1);

		sbBuilder.append(",\"groupAnnouncement\":\"" + this.groupAnnouncement + "\"");
		sbBuilder.append(",\"isShowNickname\":" + isShowNickname);
		if (code != null) {
			sbBuilder.append(",\"code\":\"" + code + "\"");
		}
		sbBuilder.append(",\"isOpenInviteLimits\":" + isOpenInviteLimits);

		if (hasOwner != null) {
			sbBuilder.append(",\"hasOwner\":" + hasOwner.booleanValue());
		}
		sbBuilder.append(",\"isReadAnnouncement\":" + isReadAnnouncement);
		sbBuilder.append("}");
		return sbBuilder.toString();
	}

	/**
	 * Any failure in the main parse is logged and returns null. fastjson's getLongValue and
	 * getBooleanValue give 0 and false for absent keys, so a missing isShowNickname yields false
	 * even though a new instance defaults to true.
	 */
	public static SessionSettings parserJsonString(String json) {
		try {
			SessionSettings settings = new SessionSettings();
			JSONObject jsonObject = JSON.parseObject(json);
			settings.setBackgroundFileName(jsonObject.getString("backgroundFileName"));
			String type = jsonObject.getString("backgroundType");
			if (BackgroundType.Customer.name().equals(type)) {
				settings.setBackgroundType(BackgroundType.Customer);
			} else {
				settings.setBackgroundType(BackgroundType.Default);
			}
			settings.setBackgroundUpdateTime(jsonObject.getLongValue("backgroundUpdateTime"));
			settings.setIsShowNickname(jsonObject.getBooleanValue("isShowNickname"));
			boolean isOpenInviteLimits = false;
			// code, isReadAnnouncement and groupAnnouncement share one try, so an error on an
			// earlier key skips the later ones. The remaining optional keys each have their own
			// try, so a failure there leaves the rest intact.
			try {
				if (jsonObject.containsKey("code")) {
					settings.setCode(jsonObject.getString("code"));
				}
				if (jsonObject.containsKey("isReadAnnouncement")) {
					boolean isRead = jsonObject.getBooleanValue("isReadAnnouncement");
					settings.setReadAnnouncement(isRead);
				}
				if (jsonObject.containsKey("groupAnnouncement")) {
					settings.setGroupAnnouncement(jsonObject.getString("groupAnnouncement"));
				}
			} catch (Throwable tt) {

			}
			try {
				if (jsonObject.containsKey("isOpenInviteLimits")) {
					isOpenInviteLimits = jsonObject.getBooleanValue("isOpenInviteLimits");
				}
			} catch (Throwable tt) {
			}
			try {
				if (jsonObject.containsKey("hasOwner")) {
					// getBoolean keeps a JSON null as null, preserving the unknown owner state.
					settings.setHasOwner(jsonObject.getBoolean("hasOwner"));
				}
			} catch (Throwable tt) {
			}
			// Applied after the guarded blocks, so a failed read still leaves the default false.
			settings.setOpenInviteLimits(isOpenInviteLimits);
			return settings;
		} catch (Exception e) {
			Logger2.debug(TAG, "parserJsonString error--->>", e);
		}
		return null;
	}

	@Override
	public String toString() {
		return "SessionSettings [backgroundType=" + backgroundType + ", backgroundUpdateTime=" + backgroundUpdateTime + ", backgroundFileName=" + backgroundFileName + ", isShowNickname=" + isShowNickname + ", code=" + code + ", isOpenInviteLimits=" + isOpenInviteLimits + ", hasOwner=" + hasOwner + ", groupAnnouncement=" + groupAnnouncement + ", isReadAnnouncement=" + isReadAnnouncement + "]";
	}
}
