/*
 * Result carrying a list of CardItem objects, set and read whole, with no parsing of its own.
 */
package com.bridetra.platform.single.network.result;

import java.util.List;

import com.bridetra.platform.single.item.CardItem;

public class CardListResult extends BaseResult {
	private List<CardItem> cards;

	public List<CardItem> getCards() {
		return cards;
	}

	public void setCards(List<CardItem> cards) {
		this.cards = cards;
	}
	
	
}
