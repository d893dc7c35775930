package com.bridetra.platform.single.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The orders database of OrderDbManager: the orders (order_info) and the daily pay tables (money
 * paid a day per device and per phone number, and the number of payments a day per channel and
 * billing item), which the cashier's daily limits read.
 */
public class OrderDbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "dk_order.db";
	private static final int DATABASE_VERSION = 1;

	public OrderDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS order_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, orderid TEXT,"
				+ " channel TEXT, price TEXT, itemid TEXT, itemname TEXT, status TEXT, desc TEXT,"
				+ " order_time TEXT, create_time TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS pay_money_udid_day (date TEXT, udid TEXT, operator TEXT,"
				+ " channel TEXT, pay_money TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS pay_money_sim_day (date TEXT, phone TEXT, operator TEXT,"
				+ " pay_channel TEXT, pay_money TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS pay_number_day (date TEXT, operator TEXT, pay_channel TEXT,"
				+ " pay_number TEXT, billing_item TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
