/*
 * Extends BaseResult with a single BaseCard, stored and returned as given.
 */
package com.cyrarex.kakalib.api.beans;

public class PosterResult extends BaseResult {
	private static final long serialVersionUID = -6530566177396506731L;

	private BaseCard card;

	public BaseCard getCard() {
		return card;
	}

	public void setCard(BaseCard card) {
		this.card = card;
	}
}
