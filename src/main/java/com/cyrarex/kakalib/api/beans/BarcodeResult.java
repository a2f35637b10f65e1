package com.cyrarex.kakalib.api.beans;

import java.util.List;

/**
 * Result of looking a bar code up: the keyword it stands for and the cards found for it.
 */
public class BarcodeResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	private String barcode;
	private String keyword;
	private List<BaseCard> cardList;

	/** The bar code that was looked up. */
	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public List<BaseCard> getCardList() {
		return cardList;
	}

	public void setCardList(List<BaseCard> cardList) {
		this.cardList = cardList;
	}
}
