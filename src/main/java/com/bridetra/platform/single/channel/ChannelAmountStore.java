/*
 * Keeps a local SQLite table of payment channel rows and reads them back, mostly filtered to the
 * current carrier code in DKSingleSDKSettings.PHONE_MNC. The find, list and save methods call
 * open() first and close() in finally, so a fresh helper is built for every call and its database
 * handle is closed before returning. Saving clears the carrier's rows, then inserts the new list
 * in one transaction while writing per-channel limits and a prefix to shared preferences. Reading
 * builds ChannelInfo objects from cursor rows and then picks one, filters by a params key, or
 * collects operator codes.
 */
package com.bridetra.platform.single.channel;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bridetra.platform.single.database.OperatorDbHelper;
import com.bridetra.platform.single.payment.ChannelInfo;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.userstore.SqlBinder;
import com.bridetra.platform.single.util.AppInfo;
import com.bridetra.platform.single.util.ApkUtil;
import com.bridetra.platform.single.util.Constants;
import com.bridetra.platform.single.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class ChannelAmountStore {

	/**
	 * Replaced by every open() call and closed by close(); the query and save methods rely on
	 * open() having run earlier in the same call.
	 */
	OperatorDbHelper helper;
	/**
	 * Created once by getInstance; the Context from that first call is kept, and contexts passed
	 * on later calls are ignored.
	 */
	private static ChannelAmountStore instance = null;

	public void open() {
		helper = new OperatorDbHelper(context);
	}

	public void close() {
		helper.close();
	}

	private Context context = null;
	private String tableName = "channel_amount";

	/**
	 * Seven placeholders in column order; insertChannel binds indexes 1 to 7 to match, with
	 * create_time last.
	 */
	private static final String INSERT_SQL = "insert into channel_amount ('channel','amount','operator','isvalid','valid_start','valid_end','create_time') values (?,?,?,?,?,?,?);";

	private ChannelAmountStore(Context context) {
		this.context = context;
	}

	public static synchronized ChannelAmountStore getInstance(Context context) {
		if (instance == null) {
			instance = new ChannelAmountStore(context);
		}
		return instance;
	}

	/**
	 * Returns null when the query yields no rows or throws, because the exception is only printed.
	 */
	public synchronized ChannelInfo findValidChannel() {
		open();
		ChannelInfo channel = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			if (db != null) {
				cursor = db.query(
						tableName,
						new String[] { "channel",
								"amount",
								"isvalid",
								"valid_start",
								"valid_end" },
						"",
						new String[] { "isvalid ='1'",
								"operator="
										+ Constants.OPERATOR }, "", "", "");
				if (cursor != null) {
					// On an empty cursor moveToFirst leaves it after the last row, so the loop
					// body never runs and channel stays null.
					cursor.moveToFirst();
					// the last row read wins
					while (!cursor.isAfterLast()) {
						channel = new ChannelInfo(cursor);
						cursor.moveToNext();
					}
				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			if (db != null) {
				db.close();
			}
			close();

		}

		return channel;

	}

	/**
	 * Unlike the other lookups, this one filters on neither isvalid nor operator; any row whose
	 * channel is yeepay qualifies.
	 */
	public synchronized ChannelInfo findYeepayChannel() {
		open();
		ChannelInfo channel = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			if (db != null) {
				cursor = db.query(tableName,
						new String[] { "operator",
								"channel",
								"amount",
								"isvalid",
								"valid_start",
								"valid_end" },
						"channel='yeepay'", null, "",
						"", "");
				if (cursor != null) {
					cursor.moveToFirst();
					// the last row read wins
					while (!cursor.isAfterLast()) {
						channel = new ChannelInfo(cursor);
						cursor.moveToNext();
					}
				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			if (db != null) {
				db.close();
			}
			close();

		}

		return channel;
	}

	public synchronized ChannelInfo findCmHfbChannel() {
		open();
		ChannelInfo channel = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			if (db != null) {
				cursor = db.query(
						tableName,
						new String[] { "operator",
								"channel",
								"amount",
								"isvalid",
								"valid_start",
								"valid_end" },
						"isvalid ='1' and operator='"
								+ DKSingleSDKSettings.PHONE_MNC
								+ "'", null, "", "", "");
				if (cursor != null) {
					cursor.moveToFirst();
					// Stops at the first row whose operator is cm and whose channel is hfb; if no
					// row matches, the loop runs past the end and the last row read is returned,
					// so null comes only from an empty result or an exception.
					while (!cursor.isAfterLast()) {
						channel = new ChannelInfo(cursor);
						if (channel.operator.equals("cm")
								&& channel.channel.equals("hfb")) {
							break;
						} else {
							cursor.moveToNext();
						}
					}
				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			if (db != null) {
				db.close();
			}
			close();

		}

		return channel;
	}

	/**
	 * Returns an empty list, not null, when nothing matches or the query fails.
	 */
	public synchronized List<ChannelInfo> findChannelsByKey(String key) {
		open();
		List<ChannelInfo> channels = new ArrayList<ChannelInfo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			if (db != null) {
				cursor = db.query(
						tableName,
						new String[] { "operator",
								"channel",
								"amount",
								"isvalid",
								"valid_start",
								"valid_end" },
						"isvalid ='1' and operator='"
								+ DKSingleSDKSettings.PHONE_MNC
								+ "'", null, "", "", "");
				if (cursor != null) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						ChannelInfo channel = new ChannelInfo(cursor);
						// A key mapped to null counts as absent here, unlike the containsKey test
						// in listChannelNamesByKey.
						if (channel.params.get(key) != null) {
							channels.add(channel);
						}
						cursor.moveToNext();
					}
				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			if (db != null) {
				db.close();
			}
			close();

		}

		return channels;
	}
	
	

	/**
	 * Collects operator codes, not channel names: distinct cm, cu or ct values from valid rows
	 * whose params contain key, newest row first by _id desc. Example: valid rows cu (_id 5, has
	 * key), cm (_id 4, has key) and cu (_id 3) give [cu, cm, other].
	 */
	public synchronized ArrayList<String> listChannelNamesByKey(String key) {
		ArrayList<String> operators = new ArrayList<String>();
		open();
		ChannelInfo channelInfo = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			if (db != null) {
				cursor = db.query(
						tableName,
						new String[] { "operator",
								"channel",
								"amount",
								"isvalid",
								"valid_start",
								"valid_end" },
						"isvalid ='1' and operator in ('cm' ,'cu','ct')", null, "", "", "_id desc");
				if (cursor != null) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						ChannelInfo channel = new ChannelInfo(cursor);
						if (channel.params.containsKey(key)
								&& !operators.contains(channel.operator)) {
							operators.add(channel.operator);
						}
						cursor.moveToNext();
					}
					// Appended after the scan whenever a cursor was returned, even if no row
					// matched, which gives [other].
					operators.add("other");
				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			if (db != null) {
				db.close();
			}
			close();

		}

		return operators;
	}

	public synchronized void saveChannels(ArrayList<ChannelInfo> channels) {
		// clearChannels commits its deletes in its own open/close cycle before this transaction
		// starts, so a rollback here does not restore the deleted rows.
		clearChannels();
		open();
		SQLiteDatabase database = null;
		try {
			database = helper.getWritableDatabase();
			if (channels != null && database != null) {
				SharedPrefs sp = SharedPrefs.getInstance(this.context);
				String appId = AppInfo.getAppId(this.context);
				database.beginTransaction();
				for (ChannelInfo channel : channels) {

					StringBuffer limitkey = new StringBuffer();
					// The key is appId, an underscore and the channel name; for example, appId 123
					// and channel hfb give 123_hfb.
					limitkey.append(appId).append("_").append(channel.channel);

					// falls back to a limit of 50 when none is given
					if (channel.limit != null && !"".equals(channel.limit)) {
						sp.putString(limitkey.toString(), channel.limit);
					} else
						sp.putString(limitkey.toString(), String.valueOf(50));

					StringBuffer prefixKey = new StringBuffer();
					// The prefix key has no channel part, so every channel with a non-null prefix
					// overwrites it and the last one in the list wins.
					prefixKey.append(appId).append("_").append("prefix");
					if (channel.prefix != null)
						sp.putString(prefixKey.toString(), channel.prefix);

					// The preference writes above sit outside the database transaction and stay in
					// place if a later insert throws and the rows roll back.
					insertChannel(database, channel);
				}
				database.setTransactionSuccessful();
				// Reached only after every insert has succeeded, so the version marker is written
				// only by a completed save.
				sp.putString("refresh_paychannel_amount",
						ApkUtil.getCurrentVersion());
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (database != null) {
				// endTransaction is called only when channels is non-null, the same guard that
				// wraps beginTransaction; if an insert threw, setTransactionSuccessful was skipped
				// and the inserts roll back.
				if (channels != null) {
					database.endTransaction();
				}
				database.close();
			}
			close();
		}
	}

	public synchronized int saveChannel(ChannelInfo channel) {
		int result = 0;
		open();
		SQLiteDatabase database = null;
		try {
			database = helper.getWritableDatabase();
			if (database != null) {
				database.beginTransaction();
				insertChannel(database, channel);
				database.setTransactionSuccessful();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (database != null) {
				database.endTransaction();
				if (database.isOpen())
					database.close();
			}
			close();
		}
		return result;

	}

	/**
	 * Neither opens, closes nor manages a transaction; the caller owns the database and wraps the
	 * call in its own transaction. Returns the row id from executeInsert, or 0 when database is
	 * null.
	 */
	public synchronized long insertChannel(SQLiteDatabase database,
			ChannelInfo channel) {
		long ret = 0;
		if (database != null) {
			SQLiteStatement insertStatement = database
					.compileStatement(INSERT_SQL);

			SqlBinder.bindNullableString(insertStatement, 1, channel.channel);
			SqlBinder.bindNullableString(insertStatement, 2, channel.amount);
			SqlBinder.bindNullableString(insertStatement, 3, channel.operator);
			SqlBinder.bindNullableString(insertStatement, 4, channel.isValid);
			SqlBinder.bindNullableString(insertStatement, 5, channel.validStart);
			SqlBinder.bindNullableString(insertStatement, 6, channel.validEnd);
			// create_time holds the epoch milliseconds written as a decimal string.
			SqlBinder.bindNullableString(insertStatement, 7, System.currentTimeMillis() + "");
			ret = insertStatement.executeInsert();
			insertStatement.close();
		}

		return ret;
	}

	private void clearChannels() {
		open();
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			if (db != null) {
				// For a known carrier code, only that carrier's rows and the cmt rows are removed;
				// for example, PHONE_MNC cu deletes cu and cmt rows and keeps cm and ct. Any other
				// value, including null, clears the whole table through the empty where clause.
				if ("cm".equals(DKSingleSDKSettings.PHONE_MNC)
						|| "cu".equals(DKSingleSDKSettings.PHONE_MNC)
						|| "ct".equals(DKSingleSDKSettings.PHONE_MNC)) {
					db.delete(tableName, "operator=?",
							new String[] { DKSingleSDKSettings.PHONE_MNC });
					db.delete(tableName, "operator=?",
							new String[] { "cmt" });
				} else {
					db.delete(tableName, "", null);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
			close();
		}
	}
}
