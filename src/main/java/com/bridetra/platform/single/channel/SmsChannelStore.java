package com.bridetra.platform.single.channel;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bridetra.platform.single.item.AppInfo;

import java.util.ArrayList;

/**
 * The SMS pay codes of the props (request 141), in the sms_channel table; each save replaces them.
 */
public class SmsChannelStore {
	private static SmsChannelStore instance;
	private final Context context;

	private SmsChannelStore(Context context) {
		this.context = context;
	}

	public static synchronized SmsChannelStore getInstance(Context context) {
		if (instance == null) {
			instance = new SmsChannelStore(context);
		}
		return instance;
	}

	public synchronized void saveChannels(ArrayList<AppInfo> channels) {
		DatabaseHelper helper = new DatabaseHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.beginTransaction();
			db.delete("sms_channel", null, null);
			for (AppInfo info : channels) {
				ContentValues values = new ContentValues();
				values.put("propsid", info.propsId);
				values.put("price", info.price);
				values.put("operator", info.operator);
				values.put("channel", info.channel);
				values.put("code", info.code);
				values.put("dest", info.dest);
				db.insert("sms_channel", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			helper.close();
		}
	}
}
