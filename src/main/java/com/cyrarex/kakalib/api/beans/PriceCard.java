package com.cyrarex.kakalib.api.beans;

import java.util.List;

/**
 * The card listing the offers (auctions) for a scanned product.
 */
public class PriceCard extends BaseCard {
	private static final long serialVersionUID = 1L;

	private List<Auction> auctionList;

	public List<Auction> getAuctionList() {
		return auctionList;
	}

	public void setAuctionList(List<Auction> auctionList) {
		this.auctionList = auctionList;
	}
}
