/*
 * Caches pay-channel rows in the SQLite table channel_amount and answers channel lookups from it.
 * Every public query or save opens a new ChannelDbHelper and takes a database from it. In a
 * finally block it closes the cursor, the database and the helper, so no connection outlives one
 * call. The synchronized methods of the single instance run one at a time. saveAll replaces the
 * table contents from a list and also writes per-channel daily limits and a prefix into
 * PreferenceStore; the query methods turn matching rows into PayChannelInfo objects.
 */
package com.bridetra.platform.single.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bridetra.platform.single.util.StatementBinder;
import com.bridetra.platform.single.server.PayChannelInfo;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.AppConfig;
import com.bridetra.platform.single.util.AppHelper;
import com.bridetra.platform.single.util.AppIdentity;
import com.bridetra.platform.single.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class ChannelAmountStore {
	private static ChannelAmountStore instance;
	private Context context = null;
	/**
	 * Replaced by open() at the start of each operation and released by close() at its end; open
	 * and close are public and share this field with the synchronized methods.
	 */
	ChannelDbHelper dbHelper;
	/**
	 * Used by queries and deletes; INSERT_SQL names the same table literally, so the two must
	 * change together.
	 */
	private String tableName = "channel_amount";
	public void open() {
		dbHelper = new ChannelDbHelper(context);
	}
	
	public void close() {
		dbHelper.close();
	}
	
	private ChannelAmountStore(Context context) {
		this.context = context;
	}
	
	/**
	 * The first call's Context is kept for the life of the instance; contexts passed on later
	 * calls are ignored.
	 */
	public synchronized static ChannelAmountStore getInstance(Context context) {
		if (instance == null) {
			instance = new ChannelAmountStore(context);
		}
		return instance;
	}
	
	/**
	 * Each row overwrites tempInfo, so the last valid row the cursor yields is returned. With no
	 * ORDER BY, SQLite decides which row that is. The result is null when no valid row exists or
	 * the query throws.
	 */
	public synchronized PayChannelInfo queryValidChannel() {
		open();
		PayChannelInfo tempInfo = null;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = dbHelper.getReadableDatabase();
			if (database != null) {
			    String[] columns = new String[] { "operator", "channel", "amount", "isvalid", "valid_start", "valid_end" };
			    // Only valid rows are read. The operator string is not applied (AppConfig.OPERATOR is
			    // never set), so a valid row of any operator counts.
			    String[] selectionArgs = new String[]{"isvalid ='1'","operator="+AppConfig.OPERATOR};
				cursor = database.query(tableName, columns, "isvalid ='1'", null, "", "",
						"");
				if (cursor != null) {
				    // On an empty result moveToFirst leaves the cursor after the last row, so the
				    // loop body never runs and tempInfo stays null.
				    cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						tempInfo =  new PayChannelInfo(cursor);
						cursor.moveToNext();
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
		
		return tempInfo;
	}
	
	/**
	 * Matches channel='yeepay' without checking isvalid, so an invalid yeepay row can be returned;
	 * the last matching row wins.
	 */
	public synchronized PayChannelInfo queryYeepayChannel() {
		open();
		PayChannelInfo tempInfo = null;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = dbHelper.getReadableDatabase();
			if (database != null) {
			    String[] columns = new String[] {"operator", "channel", "amount", "isvalid", "valid_start", "valid_end" };
				cursor = database.query(tableName, columns, "channel='yeepay'", null, "", "",
						"");
				if (cursor != null) {
				    cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						tempInfo =  new PayChannelInfo(cursor);
						cursor.moveToNext();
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
		
		return tempInfo;
	}
	
	/**
	 * Only valid rows whose operator equals DKSingleSDKSettings.PHONE_MNC at call time are read,
	 * with that value pasted into the where clause. A cm/mm row is found only if it also passes
	 * this filter: with PHONE_MNC set to 'cu', no cm row is read and the last cu row is returned.
	 */
	public synchronized PayChannelInfo queryCmMmChannel() {
		open();
		PayChannelInfo tempInfo = null;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = dbHelper.getReadableDatabase();
			if (database != null) {
			    String[] columns = new String[] {"operator", "channel", "amount", "isvalid", "valid_start", "valid_end" };
				cursor = database.query(tableName, columns,
						"isvalid ='1' and operator='" + DKSingleSDKSettings.PHONE_MNC+"'", null, "", "",
						"");
				if (cursor != null) {
				    cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						tempInfo =  new PayChannelInfo(cursor);
						// 找到移动 mm 渠道即返回，否则返回最后一条记录
						if( tempInfo.operator.equals("cm") && tempInfo.channelName.equals("mm")){
							break;
						}
						cursor.moveToNext();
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
		
		return tempInfo;
	}
	
	/**
	 * Keeps the valid rows of the current PHONE_MNC operator whose amountMap has a non-null value
	 * for amountKey, in cursor order. The result is an empty list when nothing matches, and holds
	 * the rows gathered so far if the query throws.
	 */
	public synchronized List<PayChannelInfo> listByKey(String amountKey) {
		open();
		List<PayChannelInfo> toReturn = new ArrayList<PayChannelInfo>();
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = dbHelper.getReadableDatabase();
			if (database != null) {
			    String[] columns = new String[] { "operator", "channel", "amount", "isvalid", "valid_start", "valid_end" };
				cursor = database.query(tableName, columns,
						"isvalid ='1' and operator='" + DKSingleSDKSettings.PHONE_MNC+"'", null, "", "",
						"");
				if (cursor != null) {
				    cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						PayChannelInfo toAdd =  new PayChannelInfo(cursor);
						if(toAdd.amountMap.get(amountKey) != null){
							toReturn.add(toAdd);
						}
						cursor.moveToNext();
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
		
		return toReturn;
	}
	
	/**
	 * Lists each operator among cm, cu and ct that has a valid row offering amountKey, once, in
	 * order of its newest such row (_id desc), then 'other'. Example: rows by descending _id
	 * cu(key), cm(no key), cm(key), cu(key) give [cu, cm, other].
	 */
	public synchronized ArrayList<String> listChannelNames(String amountKey){
	    ArrayList<String> toReturn = new ArrayList<String>();
		open();
		PayChannelInfo toAdd = null;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = dbHelper.getReadableDatabase();
			if (database != null) {
			    String[] columns = new String[] {"operator", "channel", "amount", "isvalid", "valid_start", "valid_end" };
				cursor = database.query(tableName, columns, "isvalid ='1" + "' and operator in ('cm' ,'cu','ct')",
						null, "", "", "_id desc");
				
				if (cursor != null) {
				    cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						toAdd =  new PayChannelInfo(cursor);
						
						if(toAdd.amountMap.containsKey(amountKey) && !toReturn.contains(toAdd.operator)){
							toReturn.add(toAdd.operator);
						}
						
						cursor.moveToNext();
					}
					// Appended whenever a cursor was obtained and the loop finished, even if no
					// operator matched, so such a call returns at least ['other'].
					toReturn.add("other");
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
		
		return toReturn;
	}
	
	/**
	 * Deletes every row and inserts the given list inside one transaction. If any step throws,
	 * setTransactionSuccessful is skipped and endTransaction rolls the delete back, so the old
	 * rows stay. A null list changes nothing in the database.
	 */
	public synchronized void saveAll(ArrayList<PayChannelInfo> list) {
		open();
		SQLiteDatabase database = null;
		try {
			database = dbHelper.getWritableDatabase();
			if (list != null && database != null) {
				database.beginTransaction();
				
				// These preference writes are outside the database transaction, so limits and a
				// prefix written before a failing insert stay stored.
				PreferenceStore ps = PreferenceStore.getInstance(context);
				String appkey = AppIdentity.getAppKey(context);
				
				database.delete(tableName, "", null);
				for (PayChannelInfo item : list) {
				    StringBuffer buffer = new StringBuffer();
				    // The limit key is '<appkey>_<channelName>'; for example, appkey 'A1' with
				    // channel 'mm' gives 'A1_mm'.
				    buffer.append(appkey).append("_").append(item.channelName);
					// 设置道具支付方式的日支付上限
				    if (item.dayMax != null && !"".equals(item.dayMax)) {
					ps.putString(buffer.toString(), item.dayMax);
				    } else{
					// 默认每天50上限
					ps.putString(buffer.toString(), String.valueOf(50));
				    }
				    // 设置道具的计费前缀
				    StringBuffer prefixKey = new StringBuffer();
				    // This key is the same for every item, so the last item with a non-null prefix
				    // sets the stored value.
				    prefixKey.append(appkey).append("_").append("prefix");
				    if (item.prefix != null) {
				    ps.putString(prefixKey.toString(), item.prefix);
				    }
					insertChannel(database, item);
				}
				database.setTransactionSuccessful();
				// Written only after the whole loop succeeded, recording the date key of this
				// refresh.
				ps.putString("refresh_paychannel_amount", AppHelper.getDateKey());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				// beginTransaction ran only for a non-null list, so endTransaction is paired with
				// it under the same condition.
				if (list != null) {
					database.endTransaction();
				}
				database.close();
			}
			close();
		}
	}
	
	/**
	 * Adds one row in its own transaction without clearing the existing rows.
	 */
	public synchronized int saveChannel(PayChannelInfo item) {
		int result = 0;
		open();
		SQLiteDatabase database = null;
		try {
			database = dbHelper.getWritableDatabase();
			if (database != null) {
				database.beginTransaction();
				insertChannel(database, item);
				database.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.endTransaction();
				// endTransaction runs first; close is skipped if the database is already closed.
				if (database.isOpen())
					database.close();
			}
			close();
		}
		return result;
	}
	
	/**
	 * The seven placeholders follow the column order channel, amount, operator, isvalid,
	 * valid_start, valid_end, create_time, and the bind indexes in insertChannel must match it.
	 */
	private static final String INSERT_SQL = 
		"insert into channel_amount ('channel','amount','operator','isvalid','valid_start','valid_end','create_time') values (?,?,?,?,?,?,?);";
	/**
	 * Works inside the caller's database and transaction and neither opens nor closes it. It
	 * returns the row id from executeInsert, or 0 when db is null.
	 */
	public synchronized long insertChannel(SQLiteDatabase db,PayChannelInfo item) {
		long result = 0l;
		if (db != null) {
			SQLiteStatement stmt = db.compileStatement(INSERT_SQL);
			StatementBinder.bind(stmt, 1, item.channelName);
			StatementBinder.bind(stmt, 2, item.amounts);
			StatementBinder.bind(stmt, 3, item.operator);
			StatementBinder.bind(stmt, 4, item.valid);
			StatementBinder.bind(stmt, 5, item.validStart);
			StatementBinder.bind(stmt, 6, item.validEnd);
			// create_time is stored as the decimal string of the current epoch milliseconds.
			StatementBinder.bind(stmt, 7, System.currentTimeMillis()+"");
			result = stmt.executeInsert();
			stmt.close();
		}
		return result;
	}
	
}
