/*
 * Keeps prop payment settings in the game_props table of the GamePropsDbHelper database.
 * replaceAll swaps the whole table for a new list in one transaction, inserting each entry through
 * insertProp, and queryProp looks up the channel, code and dest for one prop id, price and
 * operator. Each public call opens a fresh helper and closes it and the database before returning,
 * and the public methods are synchronized on the instance shared through getInstance.
 */
package com.bridetra.platform.single.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bridetra.platform.single.item.DKPropsChannelInfo;
import com.bridetra.platform.single.util.StatementUtil;

import java.util.List;

/**
 * 游戏道具数据库操作类
 * 
 * 
 */
public class GamePropsDao {
	private GamePropsDbHelper helper;
	
	private static GamePropsDao instance;
	
	private Context context = null;
	private String tableName = "game_props";
	
	/**
	 * The column order here fixes the bind indexes in insertProp: 1 propsid, 2 price, 3 operator,
	 * 4 channel, 5 code, 6 dest.
	 */
	private static final String INSERT_SQL = "insert into game_props ('propsid','price',"
			+ "'operator','channel','code', 'dest') values (?, ?, ?, ?, ?, ?);";
	
	public void open() {
		helper = new GamePropsDbHelper(context);
	}

	public void close() {
		helper.close();
	}

	private GamePropsDao(Context context) {
		this.context = context;
	}

	/**
	 * Lazily creates the shared instance; only the first caller's Context is kept.
	 */
	public synchronized static GamePropsDao getInstance(Context context) {
		if (instance == null) {
			instance = new GamePropsDao(context);
		}
		return instance;
	}

	/**
	 * Binds the six fields of info as text in INSERT_SQL's column order and returns the new row
	 * id, or 0 when database is null; it runs inside the caller's transaction.
	 */
	private synchronized long insertProp(SQLiteDatabase database,
			DKPropsChannelInfo info) {
		long result = 0L;
		if (database != null) {
			SQLiteStatement statement = database.compileStatement(INSERT_SQL);
			StatementUtil.bindString(statement, 1, info.getPropsId());
			StatementUtil.bindString(statement, 2, info.getPrice());
			StatementUtil.bindString(statement, 3, info.getOperator());
			StatementUtil.bindString(statement, 4, info.getChannel());
			StatementUtil.bindString(statement, 5, info.getCode());
			StatementUtil.bindString(statement, 6, info.getDest());
			result = statement.executeInsert();
			statement.close();
			statement = null;
		}
		return result;
	}

	/**
	 * Returns null when no row matches or an exception is caught; with several matches only the
	 * first row is used. The id, price and operator in the result are the arguments themselves,
	 * not values read back from the row.
	 */
	public synchronized DKPropsChannelInfo queryProp(String propsId,
			String price, String operator) {
		open();
		
		Cursor cursor = null;
		SQLiteDatabase database = null;
		DKPropsChannelInfo info = null;
		try {
			database = helper.getReadableDatabase();
			if (database != null) {
				String sql = "select propsid, price, channel, code, dest from game_props where propsid"
						+ " = ? and price = ? and operator = ?";
				cursor = database.rawQuery(sql, new String[] { propsId, price,
						operator });
				// On a fresh cursor moveToNext moves to the first row and returns false when there
				// is none.
				if (cursor != null&&cursor.moveToNext()) {
					info = new DKPropsChannelInfo();
					info.setPropsId(propsId);
					info.setPrice(price);
					info.setOperator(operator);
					info.setChannel(cursor.getString(cursor
							.getColumnIndex("channel")));
					info.setCode(cursor.getString(cursor
							.getColumnIndex("code")));
					info.setDest(cursor.getString(cursor.
							getColumnIndex("dest")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			if (database != null) {
				database.close();
				database = null;
			}
			close();
		}
		return info;
	}

	/**
	 * A null list leaves the table untouched and starts no transaction, which is why
	 * endTransaction in finally checks the list the same way. If an insert throws,
	 * setTransactionSuccessful is skipped and endTransaction rolls back the delete as well,
	 * keeping the previous rows.
	 */
	public synchronized void replaceAll(List<DKPropsChannelInfo> list) {
		open();
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = helper.getWritableDatabase();
			if (list != null && sqLiteDatabase != null) {
				sqLiteDatabase.beginTransaction();
				sqLiteDatabase.delete(tableName, "", null);
				for (DKPropsChannelInfo info : list) {
					insertProp(sqLiteDatabase, info);
				}
				sqLiteDatabase.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sqLiteDatabase != null) {
				if (list != null) {
					sqLiteDatabase.endTransaction();
				}
				sqLiteDatabase.close();
				sqLiteDatabase = null;
			}
			close();
		}
	}

}
