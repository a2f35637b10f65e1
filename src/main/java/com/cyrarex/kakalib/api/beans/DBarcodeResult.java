/*
 * Scan result that pairs a security code (W, B or U, as the constants list) with one BaseCard
 * holding the decoded content.
 */
package com.cyrarex.kakalib.api.beans;

public class DBarcodeResult extends BaseResult {
	private static final long serialVersionUID = 6303089067769377628L;

	/** 二维码的安全性 W:白名单 B:黑名单 U:未知 */
	private String security;
	
	/**
	 * DBarcodeInfoResult extracts a link from this card only for seven card types.
	 */
	private BaseCard card;
	
	public static final String SECURITY_WHITE = "W";
	public static final String SECURITY_BLACK = "B";
	public static final String SECURITY_UNKNOWN = "U";
	public String getSecurity() {
		return security;
	}
	public void setSecurity(String security) {
		this.security = security;
	}
	public BaseCard getCard() {
		return card;
	}
	public void setCard(BaseCard card) {
		this.card = card;
	}
	
}
