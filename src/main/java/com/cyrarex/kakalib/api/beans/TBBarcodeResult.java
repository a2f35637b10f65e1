package com.cyrarex.kakalib.api.beans;

/**
 * A bar code found as a shop product: keyword, picture, and the offline and online prices as
 * shown text.
 */
public class TBBarcodeResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	private String keyword;
	private String pic;
	private String offline;
	private String online;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getOffline() {
		return offline;
	}

	public void setOffline(String offline) {
		this.offline = offline;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}
}
