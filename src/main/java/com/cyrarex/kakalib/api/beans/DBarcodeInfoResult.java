/*
 * Represents a scanned QR code in a flat form of content, type and security. It can be built from
 * a DBarcodeResult by pulling a link out of that result's card, and the isUrl methods then
 * classify the security code by exact match.
 */
package com.cyrarex.kakalib.api.beans;

/**
 * 二维码扫码调用接口
 */
public class DBarcodeInfoResult extends BaseResult {
	private static final long serialVersionUID = 6528861001043473361L;
	
	/** 二维码编码 */
	private String content;
	
	/** 二维码内容类型，取值有TXT(文本);WEB(链接);CRD(名片) */
	private String type;
	
	/** 二维码的安全性 W:白名单 B:黑名单 U:未知 */
	private String security;
	
	/** 标识二维码的内容类型 文本 */
	public static final String TYPE_TXT = "TXT";
	
	/** 标识二维码的内容类型 链接 */
	public static final String TYPE_WEB = "WEB";
	
	/** 标识二维码的内容类型 名片 */
	public static final String TYPE_CRD = "CRD";
	
	public static final String SECURITY_WHITE = "W";
	public static final String SECURITY_BLACK = "B";
	public static final String SECURITY_UNKNOWN = "U";
	
	
	/**
	 * Leaves all three fields null, so each isUrl check returns false until security is set.
	 */
	public DBarcodeInfoResult(){
		
	}
	
	/**
	 * 将新的二维码内容转换为旧的内容
	 */
	public DBarcodeInfoResult(DBarcodeResult result){
		// Starts empty rather than null, so a card of none of the seven listed types, or a null
		// card, which fails every instanceof test, yields empty content.
		String link = "";
		if (result.getCard() instanceof SiteCard) {
			SiteCard mCard = (SiteCard) result.getCard();
			link = mCard.getLink();
		} else if (result.getCard() instanceof TaoShopCard) {
			TaoShopCard mCard = (TaoShopCard) result.getCard();
			link = mCard.getLink();
		} else if (result.getCard() instanceof TaoItemCard) {
			TaoItemCard mCard = (TaoItemCard) result.getCard();
			link = mCard.getLink();
		} else if (result.getCard() instanceof TaoWeCard) {
			TaoWeCard mCard = (TaoWeCard) result.getCard();
			link = mCard.getLink();
		} else if (result.getCard() instanceof ExtensionCard) {
			ExtensionCard mCard = (ExtensionCard) result.getCard();
			link = mCard.getLink();
		}else if (result.getCard() instanceof MediaCard) {
			MediaCard mCard = (MediaCard) result.getCard();
			link = mCard.getLink();
		}else if (result.getCard() instanceof TaoCouponCard) {
			TaoCouponCard mCard = (TaoCouponCard) result.getCard();
			link = mCard.getLink();
		}
		this.setContent(link);
		// The type is always WEB here, whichever card matched.
		this.setType(TYPE_WEB);
		// Copied unchanged; both classes use the same W, B and U codes, so the isUrl checks below
		// still apply.
		this.setSecurity(result.getSecurity());
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSecurity() {
		return security;
	}

	public void setSecurity(String security) {
		this.security = security;
	}
	
	public boolean isUrlWhite(){
		// Calling equals on the constant means a null security gives false instead of throwing.
		return SECURITY_WHITE.equals(this.getSecurity());
	}
	
	public boolean isUrlBlack(){
		return SECURITY_BLACK.equals(this.getSecurity());
	}
	
	public boolean isUrlUnknow(){
		return SECURITY_UNKNOWN.equals(this.getSecurity());
	}
	
}
