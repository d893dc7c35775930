package com.bridetra.platform.single.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The game cards database of GameCardDao: the cards the cashier takes, one row per card and
 * price, with the version of the list they came in.
 */
public class GameCardDbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "dk_gamecard.db";

	public GameCardDbHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS gamecard_list (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " versioncode INTEGER, id TEXT, cardname TEXT, price TEXT, time_stamp TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
