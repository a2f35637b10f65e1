/*
 * Extends BaseResult with a list of Auction price entries and an int count. The count is set
 * separately, and nothing here keeps it equal to the list size.
 */
package com.cyrarex.kakalib.api.beans;

import java.util.List;

public class StorePriceResult  extends BaseResult {
	private static final long serialVersionUID = 1127833166785676817L;
	
	private int count;
	private List<Auction> priceList;
	
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public List<Auction> getPriceList() {
		return priceList;
	}
	public void setPriceList(List<Auction> priceList) {
		this.priceList = priceList;
	}
	
	

}
