/*
 * Stores a list of game cards in the gamecard_list table of the GameCardDbHelper database and
 * reads it back, filtered by price. importCards clears the table and refills it in one transaction
 * from the JSON in a CardListResponse, writing one row per price value. queryCards returns the id
 * and card name of rows whose price is 'all' or equals the given value, and keeps the version code
 * of the rows it reads in versionCode. Each public operation builds a fresh helper with open() and
 * closes it in its finally block, and one instance is shared through getInstance.
 */
package com.bridetra.platform.single.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bridetra.platform.single.network.response.CardListResponse;
import com.bridetra.platform.single.util.StatementUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网游卡信息数据库操作类
 * 
 * 
 */
public class GameCardDao {
	GameCardDbHelper helper;
	
	private static GameCardDao instance;

	private Context context = null;

	public static final String COLUMN_VERSION_CODE = "versioncode";
	public static final String COLUMN_EMPTY_KEY = "id";
	public static final String COLUMN_CARD_NAME = "cardname";
	
	/**
	 * Returns the cached version code, running queryCards first while it is still 0 so that
	 * versionCode is filled from any matching row; if nothing matches it stays 0 and the next call
	 * queries again.
	 */
	public int getVersionCode() {
		if( versionCode == 0 ){
			queryCards("");
		}
		return versionCode;
	}
	/**
	 * Written by queryCards with the versioncode of the last row it reads; 0 means no row has been
	 * read yet.
	 */
	public int versionCode = 0;

	
	public void open() {
		helper = new GameCardDbHelper(context);
	}
	
	public void close() {
		helper.close();
	}

	private GameCardDao(Context context) {
		this.context = context;
	}

	/**
	 * Lazily creates the one shared instance; only the first caller's Context is kept and later
	 * arguments are ignored, and synchronized stops two first calls from making two instances.
	 */
	public synchronized static GameCardDao getInstance(Context context) {
		if (instance == null) {
			instance = new GameCardDao(context);
		}
		return instance;
	}

	/**
	 * Returns one map per matching row with the keys "id" and "cardname"; e.g. with rows priced
	 * all, 10 and 20 and payChannel "10", the rows priced all and 10 come back. A caught exception
	 * is printed and the rows collected so far are returned, so errors give a partial or empty
	 * list, never null.
	 */
	public List<Map<String, String>> queryCards(String payChannel) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		
		open();
		
		HashMap<String, String> map = null;
		SQLiteDatabase readableDatabase = null;
		Cursor query = null;
		try {
			readableDatabase = helper.getReadableDatabase();
			if (readableDatabase != null) {
				// The selection matches rows stored for every price ('all') as well as rows for
				// the given value; String.valueOf turns a null argument into the text "null"
				// instead of passing null.
				query = readableDatabase.query("gamecard_list", new String[] {
						COLUMN_VERSION_CODE, COLUMN_EMPTY_KEY,
						COLUMN_CARD_NAME }, "price ='all' or price = ?",
						new String[] { String.valueOf(payChannel) }, null, null, null);
				if (query != null) {
					// On an empty cursor moveToFirst leaves it after the last row, so the loop is
					// skipped and the list stays empty.
					query.moveToFirst();
					while (!query.isAfterLast()) {
						map = new HashMap<String, String>();
						// Each row overwrites versionCode, so after the loop it holds the last
						// row's value; rows written by one import all carry the same value.
						versionCode = query.getInt(query
								.getColumnIndex(COLUMN_VERSION_CODE));
						map.put(COLUMN_EMPTY_KEY, query.getString(query
								.getColumnIndex(COLUMN_EMPTY_KEY)));
						map.put(COLUMN_CARD_NAME, query.getString(query
								.getColumnIndex(COLUMN_CARD_NAME)));
						list.add(map);
						query.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (query != null) {
				query.close();
				query = null;
			}
			if (readableDatabase != null) {
				readableDatabase.close();
				readableDatabase = null;
			}
			close();
		}
		return list;
	}

	/**
	 * Replaces the whole table with the cards in response. The delete and all inserts share one
	 * transaction; if a JSON field is missing, the JSONException skips setTransactionSuccessful,
	 * so endTransaction in finally rolls back and the old rows stay.
	 */
	public void importCards(CardListResponse response) {
		open();
		SQLiteDatabase writableDatabase = null;
		try {
			writableDatabase = helper.getWritableDatabase();
			writableDatabase.beginTransaction();
			writableDatabase.delete("gamecard_list", "", null);
			JSONArray array = new JSONArray(response.getCardListJson());
			for (int i=0; i<array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				int id = object.getInt(CardListResponse.KEY_ID);
				String cardName = object.getString(CardListResponse.KEY_CARD_NAME);
				JSONArray jsonArray = object.getJSONArray(CardListResponse.KEY_PRICE_LIST);
				jsonArray.getJSONObject(0).getString(CardListResponse.KEY_SEL_TYPE);
				String selPrice = jsonArray.getJSONObject(0).getString(CardListResponse.KEY_SEL_PRICE);
				// A price field such as "10,20,30" becomes three rows with the same id and name,
				// one per price, so queryCards can match any of them; a single value gives one
				// row.
				if (selPrice.contains(",")) {
					String[] split = selPrice.split(",");
					for (int j = 0; j < split.length; j++) {
						insertCard(writableDatabase, response.getVersionCode(), String.valueOf(id),
								cardName, split[j]);
					}
				} else {
					insertCard(writableDatabase, response.getVersionCode(), String.valueOf(id),
							cardName, selPrice);
				}
			}
			writableDatabase.setTransactionSuccessful();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (writableDatabase != null) {
				writableDatabase.endTransaction();
				writableDatabase.close();
				writableDatabase = null;
			}
			close();
		}
	}

	/**
	 * Inserts one row into the caller's open database and returns the new row id, or 0 when
	 * database is null. The caller owns the database and any transaction; the statement is
	 * compiled and closed on each call, and time_stamp is the current time in milliseconds as
	 * text.
	 */
	public synchronized long insertCard(SQLiteDatabase database, int versionCode, 
			String id, String cardName, String selPrice) {
		long result = 0L;
		if (database != null) {
			SQLiteStatement statement = database.compileStatement("insert into gamecard_list "
					+ "('versioncode','id','cardname','price','time_stamp') values (?,?,?,?,?);");
			StatementUtil.bindInt(statement, 1, versionCode);
			StatementUtil.bindString(statement, 2, id);
			StatementUtil.bindString(statement, 3, cardName);
			StatementUtil.bindString(statement, 4, selPrice);
			StatementUtil.bindString(statement, 5, String.valueOf(System.currentTimeMillis()));
			result = statement.executeInsert();
			statement.close();
			statement = null;
		}
		return result;
	}
	
	private void clearSupport() {
		open();
		SQLiteDatabase writableDatabase = null;
		try {
			writableDatabase = helper.getWritableDatabase();
			writableDatabase.delete("gamecard_list", "", null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writableDatabase != null) {
				writableDatabase.close();
				writableDatabase = null;
			}
			close();
		}
	}
}
