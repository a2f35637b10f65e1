/*
 * Serializable record of one share: an id, a time and a type, all kept as Strings.
 */
package com.cyrarex.kakalib.api.beans;

import java.io.Serializable;

public class ShareBrief implements Serializable {

	private static final long serialVersionUID = 3456231553793196546L;
	private String shareId;
	/**
	 * The time stays raw text; nothing here parses or formats it.
	 */
	private String gmtTime;
	private String type;
	
	public String getShareId() {
		return shareId;
	}
	public void setShareId(String shareId) {
		this.shareId = shareId;
	}
	public String getGmtTime() {
		return gmtTime;
	}
	public void setGmtTime(String gmtTime) {
		this.gmtTime = gmtTime;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
}
