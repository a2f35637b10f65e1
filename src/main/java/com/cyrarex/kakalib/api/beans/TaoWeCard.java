package com.cyrarex.kakalib.api.beans;

/**
 * A card of a scanned code that leads to a page.
 */
public class TaoWeCard extends BaseCard {
	private static final long serialVersionUID = 1L;

	private String link;

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
