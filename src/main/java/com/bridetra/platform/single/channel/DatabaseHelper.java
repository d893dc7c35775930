package com.bridetra.platform.single.channel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The tables of PaymentDatabase and SmsChannelStore: the orders, the daily pay counts by channel,
 * the daily amounts by device and by SIM, the playing time, and the SMS pay codes of the props.
 * pay_number_day is read by column position too: date, operator, pay_channel, pay_number.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "dk_single_payment.db";
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS order_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " orderid TEXT, desc TEXT, channel TEXT, itemid TEXT, itemname TEXT, price TEXT,"
				+ " status TEXT, order_time TEXT, create_time TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS pay_number_day (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " date TEXT, operator TEXT, pay_channel TEXT, pay_number TEXT, billing_item INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS pay_money_udid_day (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " date TEXT, udid TEXT, operator TEXT, channel TEXT, pay_money TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS pay_money_sim_day (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " date TEXT, phone TEXT, operator TEXT, pay_channel TEXT, pay_money TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS game_online_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " date TEXT, duration TEXT, version TEXT, upload_status TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS sms_channel (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " propsid TEXT, price TEXT, operator TEXT, channel TEXT, code TEXT, dest TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
