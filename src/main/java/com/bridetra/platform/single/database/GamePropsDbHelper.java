package com.bridetra.platform.single.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The props database of GamePropsDao: for each prop (item) of the game and operator, the SMS pay
 * channel, command and number it is billed through.
 */
public class GamePropsDbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "dk_game_props.db";

	public GamePropsDbHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS game_props (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " propsid TEXT, price TEXT, operator TEXT, channel TEXT, code TEXT, dest TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
