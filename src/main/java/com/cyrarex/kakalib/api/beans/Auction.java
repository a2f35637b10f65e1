/*
 * Holds one listing as returned by the service, with every attribute kept as a String, including
 * price, sales and flags. ProductInfo reads these through PriceCard auction lists: it takes price
 * as an offline price, and it uses lowest together with price and title to fill its online values.
 * StorePriceResult carries a list of them.
 */
package com.cyrarex.kakalib.api.beans;

import java.io.Serializable;

public class Auction implements Serializable {
	/**
	 * Fixes the serialization identity; changing it makes previously serialized instances fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 4951101521964580916L;
	private String nid;
	private String title;
	private String seller;
	private String type;
	/**
	 * Text, not a number: ProductInfo parses it with Float.parseFloat, so a value such as "12.50"
	 * works, while a non-numeric value makes its price getter throw.
	 */
	private String price;
	private String sales;
	private String link;
	private String wap;
	private String gps;
	private String tmallFlagship;
	/**
	 * Compared by ProductInfo against the exact string "1"; any other value, including null, means
	 * this entry does not supply the online price or title.
	 */
	private String lowest;
	private String engineSrc;
	private String rebate;
	private String rebateUrl;
	private String quanTitle;
	private String quanSaving;
	private String quanId;
	private String source;
	private String sellerId;
	
	public String getNid() {
		return nid;
	}
	public void setNid(String nid) {
		this.nid = nid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSeller() {
		return seller;
	}
	public void setSeller(String seller) {
		this.seller = seller;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getSales() {
		return sales;
	}
	public void setSales(String sales) {
		this.sales = sales;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getWap() {
		return wap;
	}
	public void setWap(String wap) {
		this.wap = wap;
	}
	public String getGps() {
		return gps;
	}
	public void setGps(String gps) {
		this.gps = gps;
	}
	public String getTmallFlagship() {
		return tmallFlagship;
	}
	public void setTmallFlagship(String tmallFlagship) {
		this.tmallFlagship = tmallFlagship;
	}
	public String getLowest() {
		return lowest;
	}
	public void setLowest(String lowest) {
		this.lowest = lowest;
	}
	public String getEngineSrc() {
		return engineSrc;
	}
	public void setEngineSrc(String engineSrc) {
		this.engineSrc = engineSrc;
	}
	public String getRebate() {
		return rebate;
	}
	public void setRebate(String rebate) {
		this.rebate = rebate;
	}
	public String getRebateUrl() {
		return rebateUrl;
	}
	public void setRebateUrl(String rebateUrl) {
		this.rebateUrl = rebateUrl;
	}
	public String getQuanTitle() {
		return quanTitle;
	}
	public void setQuanTitle(String quanTitle) {
		this.quanTitle = quanTitle;
	}
	public String getQuanSaving() {
		return quanSaving;
	}
	public void setQuanSaving(String quanSaving) {
		this.quanSaving = quanSaving;
	}
	public String getQuanId() {
		return quanId;
	}
	public void setQuanId(String quanId) {
		this.quanId = quanId;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getSellerId() {
		return sellerId;
	}
	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}
	
	
}
