/*
 * Creates the dk_props.db SQLite file holding one game_props table, which PropsStore rewrites and
 * queries by props id and price.
 */
package com.bridetra.platform.single.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PropsDatabaseHelper extends SQLiteOpenHelper{
	private static final String DATABASE_NAME = "dk_props.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which does nothing, so an existing table
	 * keeps its old schema.
	 */
	private static int DATABASE_VERSION = 1;

	private static final String TABLE_NAME = "game_props";
	
	/**
	 * All four data columns are NOT NULL, so SQLite rejects a row lacking any of them.
	 */
	private String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ('_id' INTEGER "+
			" PRIMARY KEY AUTOINCREMENT NOT NULL,"+
			"'propsid' TEXT "+
			" NOT NULL," +
			"'price' TEXT" +
			" NOT NULL," +
			"'code' TEXT" +
			" NOT NULL," +
			"'dest' TEXT" +
			" NOT NULL);";
			
	public PropsDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	public PropsDatabaseHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}


}
