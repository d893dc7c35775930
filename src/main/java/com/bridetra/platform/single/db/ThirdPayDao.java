/*
 * Keeps each third-party payment channel's support flag, yeepay list, version code and discount in
 * the thirdpay_support table, and reads them back through a single shared instance. Each database
 * method creates a fresh helper, opens the database, works, and then closes both in a finally
 * block, so no connection stays open between calls. saveThirdPaySupport empties the table and then
 * writes one row per channel inside a transaction. getUnsupportedChannels and getYeepayInfo read
 * those rows back and cache the discounts and the yeepay version code in fields.
 */
package com.bridetra.platform.single.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bridetra.platform.single.launch2.PayChannel;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.database.ThirdPayChannels;
import com.bridetra.platform.single.database.ThirdPayDbHelper;
import com.bridetra.platform.userstore.SqlBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({ "unused" })
public class ThirdPayDao {
	// Set only by getUnsupportedChannels from the discount column of a row with issupport '1';
	// stays null until then, or if no such row exists.
	private String alipayDiscount;
	private String tencentDiscount;
	public String getAlipayDiscount() {
		return alipayDiscount;
	}
	public String getTencentDiscount() {
		return tencentDiscount;
	}
	
	// Replaced by every initDbHelper call and closed at the end of the same method, so it is only
	// usable between those two calls.
	ThirdPayDbHelper dbHelper;//helper

	public void initDbHelper() {
		dbHelper = new ThirdPayDbHelper(context);
	}
	
	public void closeDbHelper() {
		dbHelper.close();
	}
	private Logger logger = Logger.getLogger(this.getClass().getName());
	/* 当前版本号 */
	public static String yeepayVersionCode = null;
	private Context context = null;

	private static ThirdPayDao instance;

	private ThirdPayDao(Context context) {
		this.context = context;
	}

	// The context from the first call is kept for good; contexts passed to later calls are
	// ignored.
	public synchronized static ThirdPayDao getInstance(Context context) {
		if (instance == null) {
			instance = new ThirdPayDao(context);
		}

		return instance;
	}

	/** 获得当前版本号 */
	public String getYeepayVersion() {
		// Reads the table again first, so the static code is current; if there is no yeepay row,
		// the cached value is returned unchanged, or "0" when nothing was ever cached.
		getYeepayInfo();
		if (yeepayVersionCode != null) {
			return yeepayVersionCode;
		} else {
			return "0";
		}
	}

	/** 返回去掉不支持渠道后的三方渠道 */
	public synchronized List<String> getUnsupportedChannels() {
		List<String> list = new ArrayList<String>();
		// The result starts as every known name, and only names with a row marked '0' are removed,
		// so a channel with no row at all stays in the list.
		for (String i : ThirdPayChannels.NAMES) {
			list.add(i);
		}
		initDbHelper();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = dbHelper.getReadableDatabase();
			if (db != null) {
				c = db.query("thirdpay_support",
						new String[] { "channelname" },
						"issupport='0'", null, "", "", "");
				if (c != null) {
					// On an empty cursor, moveToFirst leaves it after the last row, so the loop
					// body never runs.
					for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
						String channelName = c.getString(0);
						if (list.contains(channelName)) {
							list.remove(channelName);
						}
					}
					// The first cursor is closed here because c is reassigned next, and the
					// finally block only sees the second cursor.
					c.close();
				}
				
				c = db.query("thirdpay_support",
						new String[] { "channelname", "discount" }, 
						"issupport='1'", null, "", "", "");
				if (c != null) {
					for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
						String channelName = c.getString(0);
						// If several supported rows share a name, the last row read sets the
						// discount.
						if ( "alipay".equals(channelName)){
							alipayDiscount = c.getString(1);
							logger.log("nemo,从数据库获取alipay_discount："+alipayDiscount);
						}
						if ("tencentmm".equals(channelName)){
							tencentDiscount = c.getString(1);
							logger.log("nemo, 从数据库获取tencentmm_discount" + tencentDiscount);
						}	 	
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
			closeDbHelper();
		}
		return list;
	}

	public synchronized PayChannel getYeepayInfo() {
		initDbHelper();
		SQLiteDatabase db = null;
		Cursor c = null;
		PayChannel channel = null;
		try {
			db = dbHelper.getReadableDatabase();
			if (db != null) {
				c = db.query(
						"thirdpay_support",
						new String[] { "yeepaylist",
								"versioncode" },
						"channelname='yeepay'", null, "", "", "");
				if (c != null) {
					// Only the last matching row is kept; with no yeepay row, channel stays null
					// and the static version code is left as it was.
					for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
						yeepayVersionCode = c.getString(1);// 获得当前版本号
						channel = new PayChannel(c, true);
					}
					// The finally block still runs after this return, closing the cursor and
					// database before the caller gets the channel.
					return channel;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
			closeDbHelper();
		}
		return channel;
	}

	public synchronized void saveThirdPaySupport(Map<String, Boolean> channelMap, String yeepayList, String versionCode,String alipayDiscount,String tencentDiscount) {
		// The delete runs and commits on its own connection before the transaction, so an empty
		// map or a failed insert still leaves the table empty.
		clearThirdPaySupport();// 删除数据库表中数据
		initDbHelper();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			if (null != channelMap && !channelMap.isEmpty() && (db != null)) {
				db.beginTransaction();

				// For an empty versionCode with a cached "4", every row gets "5" and the cache
				// becomes "5"; a non-numeric cache makes parseInt throw, and the transaction then
				// rolls back.
				if ((null == versionCode || versionCode.equals("")) && yeepayVersionCode != null) {
					// 如果返回版本号为空
					int tmpCode = Integer.parseInt(yeepayVersionCode);
					tmpCode += 1;
					yeepayVersionCode = String.valueOf(tmpCode);
					versionCode = yeepayVersionCode;
				}

				Set<String> channels = channelMap.keySet();
				for (String channelName : channels) {
					// Only the yeepay row carries yeepayList; every other channel stores null
					// there.
					if ("yeepay".equals(channelName)) {
						insertSupportRecord(db, versionCode, yeepayList,//yeepay中增加version_code,yeepaylist
								channelName,
								channelMap.get(channelName)
										.booleanValue() ? "1" : "0",alipayDiscount,tencentDiscount);
					} else {
						// 非易宝的其他渠道
						insertSupportRecord(db, versionCode, null, channelName,
								channelMap.get(channelName)
										.booleanValue() ? "1" : "0",alipayDiscount,tencentDiscount);
					}
				}

				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				// Mirrors the condition that began the transaction; without
				// setTransactionSuccessful having run, endTransaction rolls the inserts back.
				if (null != channelMap && !channelMap.isEmpty()) {
					db.endTransaction();
				}
				db.close();
				db = null;
			}
			closeDbHelper();
		}
	}

	/** 插入一条渠道支持记录 */
	private synchronized long insertSupportRecord(SQLiteDatabase db,
			String vcode, String yeepaylist, String name, String support, String alipayDiscount,String tencentDiscount) {
		if (db == null) {
			return 0;
		}
		SQLiteStatement stat = db
				.compileStatement("insert into thirdpay_support ('versioncode','yeepaylist','channelname','issupport','time_stamp','discount') values (?,?,?,?,?,?);");
		
		SqlBinder.bindNullableString(stat, 1, vcode);
		SqlBinder.bindNullableString(stat, 2, yeepaylist);
		SqlBinder.bindNullableString(stat, 3, name);
		SqlBinder.bindNullableString(stat, 4, support);
		// 设置时间戳
		SqlBinder.bindNullableString(stat, 5, String.valueOf(System.currentTimeMillis()));		
		// Only alipay and tencentmm rows bind parameter 6; other rows leave it unbound, which
		// SQLite stores as NULL.
		if("alipay".equals(name)){
			SqlBinder.bindNullableString(stat, 6, alipayDiscount);
		}
		if("tencentmm".equals(name)){
			SqlBinder.bindNullableString(stat, 6, tencentDiscount);
		}
		// Gives the new row id, or -1 on failure; saveThirdPaySupport ignores it.
		long result = stat.executeInsert();
		stat.close();
		return result;
	}
	
	/** 清空原来数据 */
	private void clearThirdPaySupport() {
		initDbHelper();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			// An empty where clause deletes every row.
			db.delete("thirdpay_support", "", null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
				db = null;
			}
			closeDbHelper();
		}
	}
}
