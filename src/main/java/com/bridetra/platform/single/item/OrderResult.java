package com.bridetra.platform.single.item;

import java.io.Serializable;
import java.util.List;

/**
 * The ads of request 46 (ads_data): the show time, the banner ads and the insert ads.
 */
public class OrderResult implements Serializable {
	private int total;
	private List<OrderDetail> orders;
	private List<OrderSummary> items;

	public void setTotal(int total) {
		this.total = total;
	}

	public void setOrders(List<OrderDetail> orders) {
		this.orders = orders;
	}

	public void setItems(List<OrderSummary> items) {
		this.items = items;
	}
}
