package com.bridetra.platform.single.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The single SDK's pay store: the SMS pay channels (request 145), the channel of each pay point
 * (request 141), the amounts paid per day and channel, and the orders started.
 */
public class PayDbHelper extends SQLiteOpenHelper {
	public PayDbHelper(Context context) {
		super(context, "dk_single_pay.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE pay_channel (operator TEXT, channel TEXT, amount TEXT, isvalid TEXT,"
				+ " valid_start TEXT, valid_end TEXT, head_dest TEXT)");
		db.execSQL("CREATE TABLE props_channel (propsid TEXT, price TEXT, operator TEXT, channel TEXT, code TEXT, dest TEXT)");
		db.execSQL("CREATE TABLE pay_money (date TEXT, udid TEXT, operator TEXT, channel TEXT, amount REAL)");
		db.execSQL("CREATE TABLE pay_order (orderid TEXT, channel TEXT, price TEXT, itemid TEXT, itemname TEXT,"
				+ " status TEXT, description TEXT, extra TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
