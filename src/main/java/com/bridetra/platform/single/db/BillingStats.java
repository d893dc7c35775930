package com.bridetra.platform.single.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.util.DeviceUtil2;

import java.util.ArrayList;

/**
 * What this device paid: the amount per day, operator and channel (the daily limits of the SMS
 * and operator channels are checked against it), and the orders started, whose state the order
 * supplement asks the server for.
 */
public class BillingStats {
	private static BillingStats instance;
	private final Context context;

	private BillingStats(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized BillingStats getInstance(Context context) {
		if (instance == null) {
			instance = new BillingStats(context);
		}
		return instance;
	}

	/** Adds a paid amount of the day to a channel of the SIM's operator (replaces it when replace is set). */
	public synchronized void recordPayment(String date, String operator, String channel, String amount, boolean replace) {
		String udid = DeviceUtil2.getSubscriberId(context);
		double value = Double.parseDouble(amount);
		SQLiteDatabase db = new PayDbHelper(context).getWritableDatabase();
		String[] key = { date, udid, operator == null ? "" : operator, channel };
		Cursor c = db.rawQuery("select amount from pay_money where date = ? and udid = ? and operator = ? and channel = ?", key);
		if (c.moveToFirst()) {
			double total = replace ? value : c.getDouble(0) + value;
			db.execSQL("update pay_money set amount = ? where date = ? and udid = ? and operator = ? and channel = ?",
					new Object[] { total, key[0], key[1], key[2], key[3] });
		} else {
			ContentValues v = new ContentValues();
			v.put("date", date);
			v.put("udid", udid);
			v.put("operator", key[2]);
			v.put("channel", channel);
			v.put("amount", value);
			db.insert("pay_money", null, v);
		}
		c.close();
		db.close();
	}

	/** A paid amount of the day that no operator's channel limit counts (e.g. "game_base"). */
	public void recordPayment(String date, String channel, String amount, boolean replace) {
		recordPayment(date, "", channel, amount, replace);
	}

	/** What this device paid today on a channel, over all operators (not the amounts kept without one). */
	public synchronized double queryAmount(String date, String udid, String channel, String operator) {
		SQLiteDatabase db = new PayDbHelper(context).getReadableDatabase();
		Cursor c = db.rawQuery("select sum(amount) from pay_money where date = ? and udid = ? and channel = ? and operator <> ''",
				new String[] { date, DeviceUtil2.getSubscriberId(context), channel });
		double total = c.moveToFirst() ? c.getDouble(0) : 0;
		c.close();
		db.close();
		return total;
	}

	public double getPaidAmount(String date, String udid, String channel, String operator) {
		return queryAmount(date, udid, channel, operator);
	}

	public synchronized void recordOrder(PayOrder order) {
		SQLiteDatabase db = new PayDbHelper(context).getWritableDatabase();
		ContentValues v = new ContentValues();
		v.put("orderid", order.orderId);
		v.put("channel", order.payChannel);
		v.put("price", order.price);
		v.put("itemid", order.productId);
		v.put("itemname", order.itemName);
		v.put("status", order.status);
		v.put("description", order.description);
		v.put("extra", order.extra);
		db.insert("pay_order", null, v);
		db.close();
	}

	/** The orders started whose payment is not known to have ended (status neither "2" nor "3"). */
	public synchronized ArrayList<PayOrder> getOrders() {
		ArrayList<PayOrder> list = new ArrayList<PayOrder>();
		SQLiteDatabase db = new PayDbHelper(context).getReadableDatabase();
		Cursor c = db.rawQuery("select orderid, channel, price, itemid, itemname, status, description, extra"
				+ " from pay_order where status is null or status not in ('2', '3')", null);
		while (c.moveToNext()) {
			list.add(new PayOrder(c));
		}
		c.close();
		db.close();
		return list;
	}
}
