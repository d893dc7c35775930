/*
 * Holds one order entry parsed from JSON and converts it to ContentValues for storage, with
 * getters and setters for its three string fields.
 */
package com.bridetra.platform.single.server;

import android.content.ContentValues;

import org.json.JSONObject;

/**
 * 订单记录条目。
 * 
 */
public class NonConsumerRecord {
	
	public String orderId;
	public String itemId;
	public String orderTime;
	
	/**
	 * Fields are read in order; a missing key makes getString throw, so that field and any later
	 * ones stay null and the exception is only printed.
	 */
	public NonConsumerRecord(JSONObject object) {
		try {
			this.orderId = object.getString("orderid");
			this.itemId = object.getString("itemid");
			this.orderTime = object.getString("ordertime");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("orderid", this.orderId);
		values.put("itemid", this.itemId);
		// The time column is keyed "order_time", unlike the JSON key "ordertime".
		values.put("order_time", this.orderTime);
		return values;
	}
	
	public String getOrderId() {
		return this.orderId;
	}
	
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	public String getItemId() {
		return this.itemId;
	}
	
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	
	public String getOrderTime() {
		return this.orderTime;
	}
	
	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

}
