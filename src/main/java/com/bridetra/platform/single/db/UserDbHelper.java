package com.bridetra.platform.single.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite helper for the dk_user table of UserDatabase.
 */
public class UserDbHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "dk_user.db";
	private static final int DATABASE_VERSION = 1;

	public UserDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS dk_user (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " userid TEXT, username TEXT, sessionid TEXT, phonenumber TEXT, kubi TEXT,"
				+ " registtype INTEGER, logouttime INTEGER, userstate INTEGER, logintype INTEGER,"
				+ " d1 TEXT, d2 TEXT, d3 TEXT, loginmarktime INTEGER, nickname TEXT, accounttype INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
