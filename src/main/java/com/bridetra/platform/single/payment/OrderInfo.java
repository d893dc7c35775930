/*
 * Holds one non-consumable order read from a JSON object and converts it into database column
 * values for storage.
 */
package com.bridetra.platform.single.payment;

import android.content.ContentValues;

import org.json.JSONObject;

public class OrderInfo {
	public String orderId;
	public String itemId;
	public String orderTime;

	/**
	 * A missing key stops parsing at that field: earlier fields keep their values, later ones stay
	 * null, and the exception is printed, not thrown.
	 */
	public OrderInfo(JSONObject obj) {
		try {
			orderId = obj.getString("orderid");
			itemId = obj.getString("itemid");
			orderTime = obj.getString("ordertime");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("orderid", orderId);
		values.put("itemid", itemId);
		// The column name "order_time" differs from the JSON key "ordertime".
		values.put("order_time", orderTime);
		return values;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}
}
