/*
 * Result holding a title, empty by default, and a list of OrderInfo items that starts empty, so
 * addItem works without setItems.
 */
package com.bridetra.platform.single.network.result;

import java.util.ArrayList;

import com.bridetra.platform.single.payment.OrderInfo;

public class PaymentItemsResult extends BaseResult {
	public String title = "";

	ArrayList<OrderInfo> items = new ArrayList<OrderInfo>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<OrderInfo> getItems() {
		return items;
	}

	/**
	 * After setItems, addItem appends to the list passed in.
	 */
	public void setItems(ArrayList<OrderInfo> items) {
		this.items = items;
	}

	public void addItem(OrderInfo item) {
		items.add(item);
	}
}
