package com.bridetra.platform.single.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bridetra.platform.single.order.PayParams;
import com.bridetra.platform.single.util.AppHelper;
import com.bridetra.platform.single.util.AppIdentity;
import com.bridetra.platform.single.util.ChannelInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay centre's local records: the orders made on this device (for the daily quota of each
 * channel), the payments counted per player, the non-consumable items bought and the game times
 * waiting for upload.
 */
public class OrderDataStore extends SQLiteOpenHelper {
	private static OrderDataStore instance;
	private final Context context;

	private OrderDataStore(Context context) {
		super(context, "dk_order.db", null, 1);
		this.context = context;
	}

	public static synchronized OrderDataStore getInstance(Context context) {
		if (instance == null) {
			instance = new OrderDataStore(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE dk_order (orderid TEXT PRIMARY KEY, channel TEXT, price TEXT,"
				+ " productid TEXT, status TEXT, imei TEXT, subscriber TEXT, appchannel TEXT, day TEXT)");
		db.execSQL("CREATE TABLE dk_payment (user TEXT, mnc TEXT, channel TEXT, price TEXT,"
				+ " day TEXT, pending INTEGER)");
		db.execSQL("CREATE TABLE dk_nonconsumer (orderid TEXT, itemid TEXT, order_time TEXT)");
		db.execSQL("CREATE TABLE dk_online (day TEXT, duration TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Writes the order under its id (a later save replaces it), with the device, SIM and app it
	 * was made on and today's date. Returns the row id, -1 on failure.
	 */
	public synchronized long saveOrder(PayParams order) {
		ContentValues values = new ContentValues();
		values.put("orderid", order.orderId);
		values.put("channel", order.channel);
		values.put("price", order.price);
		values.put("productid", order.productId);
		values.put("status", order.status);
		values.put("imei", AppHelper.getImei());
		values.put("subscriber", ChannelInfoUtil.getSubscriberId(context));
		values.put("appchannel", AppIdentity.getAppKey(context));
		values.put("day", AppHelper.getDateKey());
		return getWritableDatabase().insertWithOnConflict("dk_order", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * The amount paid today on a channel from this device and SIM under the app: orders whose SMS
	 * went out ("5") or that are paid ("3").
	 */
	public synchronized double getConsumed(String imei, String subscriberId, String channel,
			String appChannel) {
		Cursor c = getReadableDatabase().rawQuery("SELECT price FROM dk_order WHERE status IN ('3','5')"
				+ " AND imei=? AND subscriber=? AND channel=? AND appchannel=? AND day=?",
				new String[] { imei, subscriberId, channel, appChannel, AppHelper.getDateKey() });
		double sum = 0;
		try {
			while (c.moveToNext()) {
				sum += Double.parseDouble(c.getString(0));
			}
		} finally {
			c.close();
		}
		return sum;
	}

	/**
	 * Counts a payment of the player on an operator's channel today.
	 */
	public synchronized void recordSent(String user, String mnc, String channel, String price,
			boolean pending) {
		ContentValues values = new ContentValues();
		values.put("user", user);
		values.put("mnc", mnc);
		values.put("channel", channel);
		values.put("price", price);
		values.put("day", AppHelper.getDateKey());
		values.put("pending", pending ? 1 : 0);
		getWritableDatabase().insert("dk_payment", null, values);
	}

	public void updateDailyPayment(String user, String mnc, String channel, String price) {
		recordSent(user, mnc, channel, price, false);
	}

	/**
	 * Counts a payment of the signed-in account, whatever the operator.
	 */
	public void updateAccountPayment(String account, String channel, String price, boolean pending) {
		recordSent(account, "", channel, price, pending);
	}

	/**
	 * How many payments the player made today on the operator's channel.
	 */
	public synchronized int countSentToday(String user, String mnc, String channel) {
		Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM dk_payment WHERE user=? AND mnc=?"
				+ " AND channel=? AND day=? AND pending=0",
				new String[] { user, mnc, channel, AppHelper.getDateKey() });
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/**
	 * Keeps exactly the given non-consumable purchases (orderid, itemid, order_time).
	 */
	public synchronized void replaceAll(List<ContentValues> records) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("dk_nonconsumer", null, null);
			for (ContentValues values : records) {
				db.insert("dk_nonconsumer", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The game times not uploaded yet, "day,duration" each.
	 */
	public synchronized ArrayList<String> getPendingTimes() {
		ArrayList<String> times = new ArrayList<String>();
		Cursor c = getReadableDatabase().rawQuery("SELECT day, duration FROM dk_online", null);
		try {
			while (c.moveToNext()) {
				times.add(c.getString(0) + "," + c.getString(1));
			}
		} finally {
			c.close();
		}
		return times;
	}

	/**
	 * Drops the game times once uploaded.
	 */
	public synchronized void clear() {
		getWritableDatabase().delete("dk_online", null, null);
	}
}
