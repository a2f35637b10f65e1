/*
 * Extends BaseResult with a favorites array and a count string; both fields are package-private,
 * and nothing here ties count to the array's length.
 */
package com.cyrarex.kakalib.api.beans;

public class FavoriteResult extends BaseResult {
	private static final long serialVersionUID = -2148030858120121418L;
	
	String count;
	Favorite[] favs;
	
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public Favorite[] getFavs() {
		return favs;
	}
	public void setFavs(Favorite[] favs) {
		this.favs = favs;
	}
	

}
