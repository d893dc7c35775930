package com.bridetra.platform.single.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridetra.platform.single.item.DKPropsChannelInfo;

import java.util.List;

/**
 * The SMS channel of each pay point (request 141): which channel bills a props id and price on an
 * operator, with the SMS code and number.
 */
public class ChannelManager {
	private static ChannelManager instance;
	private final Context context;

	private ChannelManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ChannelManager getInstance(Context context) {
		if (instance == null) {
			instance = new ChannelManager(context);
		}
		return instance;
	}

	public synchronized void saveSmsAmounts(List<DKPropsChannelInfo> list) {
		SQLiteDatabase db = new PayDbHelper(context).getWritableDatabase();
		try {
			db.beginTransaction();
			db.delete("props_channel", null, null);
			for (DKPropsChannelInfo p : list) {
				ContentValues v = new ContentValues();
				v.put("propsid", p.getPropsId());
				v.put("price", p.getPrice());
				v.put("operator", p.getOperator());
				v.put("channel", p.getChannel());
				v.put("code", p.getCode());
				v.put("dest", p.getDest());
				db.insert("props_channel", null, v);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/** The channel of a pay point on an operator, or null. */
	public synchronized DKPropsChannelInfo getChannelInfo(String propsId, String price, String operator) {
		SQLiteDatabase db = new PayDbHelper(context).getReadableDatabase();
		Cursor c = db.query("props_channel", new String[] { "channel", "code", "dest" },
				"propsid = ? and price = ? and operator = ?",
				new String[] { propsId, price, operator == null ? "" : operator }, null, null, null);
		DKPropsChannelInfo info = null;
		if (c.moveToFirst()) {
			info = new DKPropsChannelInfo(propsId, price, operator, c.getString(0), c.getString(1), c.getString(2));
		}
		c.close();
		db.close();
		return info;
	}
}
