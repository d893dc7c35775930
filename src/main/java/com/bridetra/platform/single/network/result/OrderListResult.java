/*
 * Result whose accept turns each child of a parsed ResponseData into a BankCardItem.
 */
package com.bridetra.platform.single.network.result;

import java.util.ArrayList;
import java.util.List;

import com.bridetra.platform.single.item.BankCardItem;
import com.bridetra.platform.single.test.response.ResponseData;
import com.bridetra.platform.single.test.simulator.ResponseParser;

public class OrderListResult  extends BaseResult implements ResponseParser {
	
	private List<BankCardItem> orders;

	public List<BankCardItem> getOrders() {
		return orders;
	}

	public void setOrders(List<BankCardItem> orders) {
		this.orders = orders;
	}
	
	@Override
	public void accept(ResponseData resData) {
		// With no children the list is left untouched, so a fresh result keeps null rather than an
		// empty list.
		if (null == resData.children || resData.children.size() <= 0) {
			return;
		}
		
		// Otherwise a new list replaces any earlier one, one item per child in child order.
		this.orders = new ArrayList<BankCardItem>();
		for (ResponseData data : resData.children) {
			BankCardItem item = new BankCardItem();
			item.parse(data);
			this.orders.add(item);
		}
	}
}
