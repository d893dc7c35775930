package com.bridetra.platform.single.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridetra.platform.single.launch2.PayChannel;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.PrefsStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The SMS pay channels of request 145 and their configuration version.
 */
public class ChannelDataStore {
	private static ChannelDataStore instance;
	private final Context context;

	private ChannelDataStore(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ChannelDataStore getInstance(Context context) {
		if (instance == null) {
			instance = new ChannelDataStore(context);
		}
		return instance;
	}

	/** Replaces the channels and keeps the version the next request 145 sends. */
	public synchronized void saveChannels(List<PayChannel> channels, int version) {
		SQLiteDatabase db = new PayDbHelper(context).getWritableDatabase();
		try {
			db.beginTransaction();
			db.delete("pay_channel", null, null);
			for (PayChannel c : channels) {
				ContentValues v = new ContentValues();
				v.put("operator", c.operator);
				v.put("channel", c.channelName);
				v.put("amount", c.amounts);
				v.put("isvalid", c.isValid);
				v.put("valid_start", c.validStart);
				v.put("valid_end", c.validEnd);
				v.put("head_dest", c.dest);
				db.insert("pay_channel", null, v);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
		PrefsStore.getInstance(context).putInt("paychannel_configuration_version", version);
	}

	/** The valid channels of the SIM's operator, in the server's order; the caller picks by pay point. */
	public synchronized List<PayChannel> getChannels(String payPoint) {
		List<PayChannel> list = new ArrayList<PayChannel>();
		SQLiteDatabase db = new PayDbHelper(context).getReadableDatabase();
		Cursor c = db.query("pay_channel", null, "operator = ? and isvalid = '1'",
				new String[] { DKSingleSDKSettings.PHONE_MNC == null ? "" : DKSingleSDKSettings.PHONE_MNC }, null, null, null);
		while (c.moveToNext()) {
			list.add(new PayChannel(c));
		}
		c.close();
		db.close();
		return list;
	}
}
