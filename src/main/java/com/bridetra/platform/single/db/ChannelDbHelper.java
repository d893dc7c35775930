package com.bridetra.platform.single.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite helper for the channel_amount table: the pay channels of each operator and the billing
 * points (amounts, JSON) each offers.
 */
public class ChannelDbHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "dk_channel.db";
	private static final int DATABASE_VERSION = 1;

	public ChannelDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS channel_amount (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " channel TEXT, amount TEXT, operator TEXT, isvalid TEXT, valid_start TEXT,"
				+ " valid_end TEXT, create_time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
