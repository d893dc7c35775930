/*
 * Stores DKCMMdoData entries in the game_props table and finds one by props id and price. Each
 * public call opens a new PropsDatabaseHelper and works on a fresh database. In finally it closes
 * the cursor, the database and the helper. Synchronized methods on the single instance keep calls
 * from overlapping. replaceAll wipes and refills the table, and queryProps reads one entry back.
 */
package com.bridetra.platform.single.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bridetra.platform.single.util.StatementBinder;
import com.bridetra.platform.single.item.DKCMMdoData;

import java.util.List;

public class PropsStore {
	private static PropsStore instance;
	private Context context = null;
	private PropsDatabaseHelper dbHelper;
	private String tableName = "game_props";
	public void open() {
		dbHelper = new PropsDatabaseHelper(context);
	}
	
	public void close() {
		dbHelper.close();
	}
	
	private PropsStore(Context context) {
		this.context = context;
	}
	
	/**
	 * The first call's Context is kept; later contexts are ignored.
	 */
	public synchronized static PropsStore getInstance(Context context) {
		if (instance == null) {
			instance = new PropsStore(context);
		}
		return instance;
	}
	
	/**
	 * Returns the first row matching both props id and price, or null when none matches or the
	 * query throws. Props id and price are copied from the arguments; only code and dest come from
	 * the row.
	 */
	public synchronized DKCMMdoData queryProps(String propsId, String price) {
		open();
		DKCMMdoData dKCMMdoData = null;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = dbHelper.getReadableDatabase();
			if (database != null) {
				cursor = database.rawQuery(
						"select propsid, price, code, dest from game_props where propsid = ? and price = ?",
						new String[] { propsId, price });

				if (cursor != null) {
					while (cursor.moveToNext()) {
						dKCMMdoData = new DKCMMdoData();
						dKCMMdoData.setPropsId(propsId);
						dKCMMdoData.setPrice(price);
						dKCMMdoData.setCode(cursor.getString(cursor.getColumnIndex("code")));
						dKCMMdoData.setDest(cursor.getString(cursor.getColumnIndex("dest")));
						// Stops after the first match, so duplicate rows are never read.
						break;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
			close();
		}
		
		return dKCMMdoData;
		
	}
	
	/**
	 * The delete and all inserts share one transaction, so a failed insert rolls back to the
	 * previous rows; a null list leaves the table untouched.
	 */
	public synchronized void replaceAll(List<DKCMMdoData> list) {
		open();
		SQLiteDatabase database = null;
		try {
			database = dbHelper.getWritableDatabase();
			if (list != null && database != null) {
				database.beginTransaction();
				database.delete(tableName, "", null);
				for (DKCMMdoData item : list) {
					insertProps(database,item);
				}

				database.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				if (list != null) {
					database.endTransaction();
				}
				database.close();
			}
			close();
		}
	}
	
	private static final String INSERT_SQL = 
			"insert into game_props ('propsid','price','code', 'dest') values (?, ?, ?, ?);";
	/**
	 * Runs inside replaceAll's transaction and returns the row id from executeInsert, or 0 for a
	 * null db.
	 */
	private synchronized long insertProps(SQLiteDatabase db,DKCMMdoData dKCMMdoData) {
		long result = 0l;
		if (db != null) {
			SQLiteStatement stmt = db.compileStatement(INSERT_SQL);
			StatementBinder.bind(stmt, 1, dKCMMdoData.getPropsId());
			StatementBinder.bind(stmt, 2, dKCMMdoData.getPrice());
			StatementBinder.bind(stmt, 3, dKCMMdoData.getCode());
			StatementBinder.bind(stmt, 4, dKCMMdoData.getDest());
			result = stmt.executeInsert();
			stmt.close();
		}
		return result;
	}
}
