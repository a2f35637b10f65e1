/*
 * Adds product display data to a BarcodeResult and fills it lazily from the inherited card list.
 * Each getter that finds its field empty calls parseCards, which walks the cards and sets title,
 * pic and prices according to card number. The price getters turn text into floats, and
 * hasAnyPrice combines the two.
 */
package com.cyrarex.kakalib.api.beans;

import android.text.TextUtils;

import java.util.List;

public class ProductInfo extends BarcodeResult {

	private static final long serialVersionUID = -972301950771611348L;
	
	private String title;
	private String pic;
	private String offLinePrice;
	private String onLinePrice;
	private String onLineTitle;
	
	public String getPic() {
		// Empty means null or ""; parseCards then refills every field it can, and it runs again on
		// each call for as long as the value stays empty.
		if(TextUtils.isEmpty(pic))
			parseCards();
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getTitle() {
		if(TextUtils.isEmpty(title))
			parseCards();
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public boolean hasKeyWord() {
		return !TextUtils.isEmpty(this.getKeyword());
	}

	public boolean hasAnyPrice(){
		// -1 marks a missing price, and a getter that fails leaves it in place; so with an offline
		// price of "12.5" and no online price, the result is true.
		float offLinePrice=-1,onLinePrice=-1;
		try {
			offLinePrice = getOffLinePrice();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			onLinePrice = getOnLinePrice();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return offLinePrice>0||onLinePrice>0;
	}
	
	public float getOffLinePrice()throws Exception  {
		if(TextUtils.isEmpty(offLinePrice))
			parseCards();
		try {
			return Float.parseFloat(offLinePrice);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// Turns a parse failure into a checked Exception named by its message.
			throw new Exception("NoOffLinePrice");
		}
	}
	public void setOffLinePrice(String offLinePrice) {

		this.offLinePrice = offLinePrice;
	}
	public float getOnLinePrice() throws Exception {
		if(TextUtils.isEmpty(onLinePrice))
			parseCards();
		try {
			return Float.parseFloat(onLinePrice);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			throw new Exception("NoOnLinePrice");
		}
	}

	public void setOnLinePrice(String onLinePrice) {
		this.onLinePrice = onLinePrice;
	}
	
	public String getOnLineTitle() {
		if(TextUtils.isEmpty(onLineTitle))
			parseCards();
		return onLineTitle;
	}
	public void setOnLineTitle(String onLineTitle) {
		this.onLineTitle = onLineTitle;
	}
	
	/**
	 * The card number decides the cast: 1 must be a ProductCard, and 4, 7, 8 and 9 must be
	 * PriceCards. Card 4 uses only its first auction's price. A non-numeric card number becomes 0
	 * and the card is skipped, and later cards overwrite values set by earlier ones.
	 */
	public void parseCards() {
		List<BaseCard> cardList = this.getCardList();
		if (cardList == null || cardList.size() <= 0)
			return;
		for (BaseCard card : cardList) {
			int cardNo = 0;
			try {
				cardNo = Integer.parseInt(card.getCardNo());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			switch (cardNo) {
			case 1:
				ProductCard productCard = (ProductCard) card;
				this.setTitle(productCard.getTitle());
				this.setPic(productCard.getPic());
				break;
			case 4:
				PriceCard priceCard = (PriceCard) card;
				if (priceCard.getAuctionList() != null && !priceCard.getAuctionList().isEmpty())
					this.setOffLinePrice(priceCard.getAuctionList().get(0).getPrice());
				break;
			case 7:
			case 8:
			case 9:
				PriceCard priceCard2 = (PriceCard) card;
				this.setLowest(priceCard2.getAuctionList());
				break;
			}
		}
	}

	private void setLowest(List<Auction> list){
        if(list==null||list.size()<=0)
            return;
        for(Auction auction:list){
            // Each entry marked "1" overwrites the previous one, so with two marked entries priced
            // "9.9" and then "8.8", the online price ends as "8.8".
            if("1".equals(auction.getLowest())){
                this.setOnLinePrice(auction.getPrice());
				this.setOnLineTitle(auction.getTitle());
			}
        }
    }
}
