package com.bridetra.platform.single.j;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * An order of the order_info table that has not reached a final status (2 failed, 3 paid).
 */
public class PendingOrder {
	public String orderId;
	public String channel;
	public String price;
	public String itemId;
	public String itemName;
	public String status;
	public String desc;
	public String orderTime;

	/**
	 * Reads the columns by name: orderid, channel, price, itemid, itemname, status, desc and
	 * order_time.
	 */
	public PendingOrder(Cursor cursor) {
		orderId = cursor.getString(cursor.getColumnIndex("orderid"));
		channel = cursor.getString(cursor.getColumnIndex("channel"));
		price = cursor.getString(cursor.getColumnIndex("price"));
		itemId = cursor.getString(cursor.getColumnIndex("itemid"));
		itemName = cursor.getString(cursor.getColumnIndex("itemname"));
		status = cursor.getString(cursor.getColumnIndex("status"));
		desc = cursor.getString(cursor.getColumnIndex("desc"));
		orderTime = cursor.getString(cursor.getColumnIndex("order_time"));
	}

	public String getOrderId() {
		return orderId;
	}

	public String getStatus() {
		return status;
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("orderid", orderId);
		values.put("channel", channel);
		values.put("price", price);
		values.put("itemid", itemId);
		values.put("itemname", itemName);
		values.put("status", status);
		values.put("desc", desc);
		values.put("order_time", orderTime);
		return values;
	}
}
