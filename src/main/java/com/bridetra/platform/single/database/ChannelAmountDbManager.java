package com.bridetra.platform.single.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.bridetra.platform.single.launch2.SmsAmountsItem;
import com.bridetra.platform.single.ads.AdInfo;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.DeviceIdUtil;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.SdkConstants;
import com.bridetra.platform.single.util.StatementUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton over channel_amount, following the same open-and-close-per-call pattern as
 * OrderDbManager.
 */
public class ChannelAmountDbManager {
	private static ChannelAmountDbManager instance;
	private Context context = null;
	OperatorDbHelper dbHelper;
	private Logger logger = Logger.getLogger(ChannelAmountDbManager.class.getName());
	private String channelAmountTable = "channel_amount";
	public void openDatabase() {
		dbHelper = new OperatorDbHelper(context);
	}

	public void closeDatabase() {
		dbHelper.close();
	}

	private ChannelAmountDbManager(Context ctx) {
		this.context = ctx;
	}

	public synchronized static ChannelAmountDbManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new ChannelAmountDbManager(ctx);
		}
		return instance;
	}
	
	/**
	 * @Description 获取数据库中的有效通道适用当前运营商的
	 */
	public synchronized AdInfo getValidChannelAmount() {
		// Each row overwrites ac, so the last row returned wins. Returns null when there are no
		// rows or on error.
		openDatabase();
		AdInfo ac = null;
		SQLiteDatabase db = null;
		Cursor validChannelCur = null;
		try {
			db = dbHelper.getReadableDatabase();
			if (db != null) {
				validChannelCur = db.query(channelAmountTable,
						new String[] { "channel", "amount", "isvalid",
								"valid_start", "valid_end" }, "",
						new String[] { "isvalid ='1'",
								"operator=" + DKSingleSDKSettings.PHONE_MNC }, "",
						"", "");

				if (validChannelCur != null) {
					for (validChannelCur.moveToFirst(); !validChannelCur.isAfterLast(); validChannelCur
							.moveToNext()) {
						ac = new AdInfo(validChannelCur);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (validChannelCur != null) {
				validChannelCur.close();
			}
			if (db != null) {
				db.close();
			}
			closeDatabase();
		}
		return ac;
	}
	
	/**
	 * @Description 获取yeepay
	 */
	public synchronized AdInfo getYeepayChannelAmount() {
		// Only rows with channel 'yeepay' are read, and the last one read is returned.
		openDatabase();
		AdInfo ac = null;
		SQLiteDatabase db = null;
		Cursor validChannelCur = null;
		try {
			db = dbHelper.getReadableDatabase();
			if (db != null) {
				validChannelCur = db.query(channelAmountTable,
						new String[] { "operator", "channel", "amount", "isvalid",
								"valid_start", "valid_end" }, "channel='yeepay'", null, "",
						"", "");
				if (validChannelCur != null) {
					for (validChannelCur.moveToFirst(); !validChannelCur.isAfterLast(); validChannelCur
							.moveToNext()) {
						ac = new AdInfo(validChannelCur);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (validChannelCur != null) {
				validChannelCur.close();
			}
			if (db != null) {
				db.close();
			}
			closeDatabase();
		}
		return ac;
	}

	/**
	 * @Description 替换本地的通道计费信息内容
	 */
	public void replaceChannelAmounts(List<AdInfo> list, int version) {
		// Not synchronized and without a transaction, so each insert commits on its own. For cm,
		// cu and ct the current operator's rows are deleted first. For any other operator the old
		// rows stay and new ones are appended. Only the database is closed in finally;
		// closeDatabase is not called.
		openDatabase();
		SQLiteDatabase writeDb = dbHelper.getWritableDatabase();
		String imei = null;
		PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
		String channelKey = null;
		imei = DeviceIdUtil.getDeviceId(context);
		try {
			//如果为移动，联通，电信，删除该运营商的旧数据
			if ("cm".equals(DKSingleSDKSettings.PHONE_MNC)
					|| "cu".equals(DKSingleSDKSettings.PHONE_MNC)
					|| "ct".equals(DKSingleSDKSettings.PHONE_MNC)) {
					logger.debug("delete the old JFDM");
					writeDb.delete(channelAmountTable, "operator=?",
							new String[] { DKSingleSDKSettings.PHONE_MNC });
			}
			// 存放指令的信息
			logger.debug("添加新的计费指令," + list.size());
			for (AdInfo moOrder : list) {
				channelKey = DateUtils.buildKey(imei, moOrder.channel);
				if (moOrder.dayMax != null
						&& !"".equals(moOrder.dayMax)) {
					// A non-numeric limit throws here. That stops the loop, and rows already
					// inserted are kept.
					preferenceStore.putInteger(channelKey,
							Integer.valueOf(moOrder.dayMax));
				}
				ContentValues values = new ContentValues();
				values.put("amount", moOrder.amounts);
				values.put("channel", moOrder.channel);
				values.put("head_dest", moOrder.dest);
				values.put("isvalid", moOrder.validFlag);
				values.put("operator", moOrder.operator);
				writeDb.insert(channelAmountTable, null, values);
				// Written on every iteration, so an empty list leaves both preferences unchanged.
				preferenceStore.putString("refresh_paychannel_amount",DateUtils.format("yyyy-MM-dd HH:mm:ss"));
				preferenceStore.putInt("paychannel_configuration_version",
						version);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			writeDb.close();
		}
	}
	public synchronized void saveAllChannelAmounts(ArrayList<AdInfo> amountChannels, int version) {
		// Clearing uses its own connection and commits before the insert transaction starts. A
		// failure in the loop therefore leaves the old rows deleted.
		clearChannelAmounts();
		openDatabase();
		SQLiteDatabase db = null;
		String channelKey = null;
		String imei = null;
		try {
			db = dbHelper.getWritableDatabase();
			if (amountChannels != null) {
				if (db != null) {
					PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
					imei = DeviceIdUtil.getDeviceId(context);
					db.beginTransaction();
					for (AdInfo ac : amountChannels) {
						channelKey = DateUtils.buildKey(imei, ac.channel);
						if (ac.dayMax != null && !"".equals(ac.dayMax)) {
							preferenceStore.putInteger(channelKey, Integer.valueOf(ac.dayMax));
						}
						insertChannelAmountRow(db, ac);
					}
					db.setTransactionSuccessful();
					// Preferences are written after setTransactionSuccessful but before
					// endTransaction commits.
					preferenceStore.putString(
							"refresh_paychannel_amount",
							DateUtils.format("yyyy-MM-dd HH:mm:ss"));
					preferenceStore.putInt(
							"paychannel_configuration_version", version);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				// endTransaction runs only when the same null checks as the begin path passed.
				if (amountChannels != null) {
					db.endTransaction();
				}
				db.close();
			}
			closeDatabase();
		}
	}
	
	/**
	 * @Description 获取移动话费宝的信息
	 */
	public synchronized AdInfo getCmHfbChannelAmount() {
		// Returns the first cm/hfb row. Without one, it returns the last valid row for the current
		// operator, or null. A null operator or channel throws, which is caught.
		openDatabase();
		AdInfo ac = null;
		SQLiteDatabase db = null;
		Cursor validChannelCur = null;
		try {
			db = dbHelper.getReadableDatabase();
			if (db != null) {
				validChannelCur = db.query(channelAmountTable,
						new String[] { "operator", "channel", "amount", "isvalid",
								"valid_start", "valid_end" }, "isvalid ='1' and operator='"
								+ DKSingleSDKSettings.PHONE_MNC + "'", null, "",
						"", "");
				if (validChannelCur != null) {
					for (validChannelCur.moveToFirst(); !validChannelCur.isAfterLast(); validChannelCur
							.moveToNext()) {
						ac = new AdInfo(
								validChannelCur);
						if (ac.operator.equals("cm") && ac.channel.equals("hfb")) {
							return ac;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (validChannelCur != null) {
				validChannelCur.close();
			}
			if (db != null) {
				db.close();
			}
			closeDatabase();
		}
		return ac;
	}
	/**
	 * @Description 获取支付的通道
	 */
	public synchronized List<AdInfo> getChannelAmountsWithDest(String dest) {
		// Keeps only channels whose entry for dest has both a command and a destination. Returns
		// an empty list when none qualify or on error.
		openDatabase();
		List<AdInfo> amountChannels = new ArrayList<>();
		SQLiteDatabase db = null;
		Cursor amountChannelCur = null;
		try {
			db = dbHelper.getReadableDatabase();
			if (db != null) {
				amountChannelCur = db
						.query(channelAmountTable,
								new String[] { "operator", "channel", "amount",
										"isvalid", "valid_start", "valid_end",
										"head_dest" }, "isvalid ='1' and operator='"
										+ DKSingleSDKSettings.PHONE_MNC
										+ "'", null, "", "", "");
				if (amountChannelCur != null) {
					for (amountChannelCur.moveToFirst(); !amountChannelCur
							.isAfterLast(); amountChannelCur.moveToNext()) {
						AdInfo ac = new AdInfo(
								amountChannelCur);
						logger.debug("camapsize=" + ac.amountMap.size());
						if (ac.amountMap.get(dest) != null) {
							SmsAmountsItem camap = ac.amountMap.get(dest);
							if (!TextUtils.isEmpty(camap.getCode())
									&& !TextUtils.isEmpty(camap.getDest())) {
								amountChannels.add(ac);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (amountChannelCur != null) {
				amountChannelCur.close();
			}
			if (db != null) {
				db.close();
			}
			closeDatabase();
		}
		return amountChannels;
	}
	/**
	 * @Description 获取支付方式
	 */
	public synchronized ArrayList<String> getChannelNamesForKey(String dest) {
		// Lists the distinct operators among cm, cu and ct that have a dest entry, newest _id
		// first. "other" is always appended once the cursor exists, even with no matches. On error
		// the list may lack it.
		ArrayList<String> names = new ArrayList<String>();
		openDatabase();
		AdInfo ac = null;
		SQLiteDatabase db = null;
		Cursor amountChannelCur = null;
		try {
			db = dbHelper.getReadableDatabase();
			if (db != null) {
				amountChannelCur = db
						.query(channelAmountTable,
								new String[] { "operator", "channel", "amount",
										"isvalid", "valid_start", "valid_end" },
								"isvalid ='1' and operator in ('cm' ,'cu','ct')",
								null, "", "", "_id desc");

				if (amountChannelCur != null) {
					for (amountChannelCur.moveToFirst(); !amountChannelCur
							.isAfterLast(); amountChannelCur.moveToNext()) {
						ac = new AdInfo(
								amountChannelCur);
						if (ac.amountMap.containsKey(dest)) {
							if (!names.contains(ac.operator)) {
								names.add(ac.operator);
							}
						}
					}
					names.add("other");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (amountChannelCur != null) {
				amountChannelCur.close();
			}
			if (db != null) {
				db.close();
			}
			closeDatabase();
		}
		return names;
	}
	
	/**
	 * @Description 把通道计费信息存入数据库
	 */
	public synchronized void saveChannelAmounts(
			ArrayList<AdInfo> amountChannels) {
		// A missing limit is stored as "50". Limits are saved as strings here, but as integers in
		// saveAllChannelAmounts.
		clearChannelAmounts();
		openDatabase();
		SQLiteDatabase db = null;
		StringBuffer stringBuffer = null;
		String imei = null;
		try {
			db = dbHelper.getWritableDatabase();
			if (amountChannels != null) {
				if (db != null) {
					PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
					imei = DeviceIdUtil.getDeviceId(context);
					db.beginTransaction();
					for (AdInfo ac : amountChannels) {
						stringBuffer = new StringBuffer();
						stringBuffer.append(imei).append("_").append(ac.channel);
						if (ac.dayMax != null && !"".equals(ac.dayMax)) {
							preferenceStore.putString(stringBuffer.toString(), ac.dayMax);
						}else{
							preferenceStore.putString(stringBuffer.toString(), String.valueOf(50));
						}
						stringBuffer = new StringBuffer();
						stringBuffer.append(imei).append("_").append("prefix");
						insertChannelAmountRow(db, ac);
					}
					db.setTransactionSuccessful();
					preferenceStore.putString(
							"refresh_paychannel_amount",
							DateUtils.format("yyyy-MM-dd HH:mm:ss"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				if (amountChannels != null) {
					db.endTransaction();
				}
				db.close();
			}
			closeDatabase();
		}
	}
	
	/**
	 * @Description 插入一条通道计费信息
	 */
	public synchronized int insertChannelAmount(AdInfo ac) {
		// Always returns 0, whatever the insert produced.
		int result = 0;
		openDatabase();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				db.beginTransaction();
				insertChannelAmountRow(db, ac);
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				// The close is guarded because a connection that is already closed cannot be
				// closed again.
				if (db.isOpen()) {
					db.close();
				}
			}
			closeDatabase();
		}
		return result;
	}

	private static final String insertChannelAmountSql = "insert into "
			+ "channel_amount ('channel','amount','operator','isvalid','valid_start','valid_end','create_time') "
			+ "values (?,?,?,?,?,?,?);";

	/**
	 * @Description 在给定的数据库中插入一条通道计费记录，返回新行的id
	 */
	public synchronized long insertChannelAmountRow(SQLiteDatabase db,
			AdInfo pa) {
		// The caller owns db and its transaction. Returns the new row id, -1 when the insert
		// fails, or 0 when db is null. create_time is epoch milliseconds stored as text.
		long id = 0;
		if (db != null) {
			SQLiteStatement statement = db
					.compileStatement(insertChannelAmountSql);
			StatementUtil.bind(statement, 1, pa.channel);
			StatementUtil.bind(statement, 2, pa.amounts);
			StatementUtil.bind(statement, 3, pa.operator);
			StatementUtil.bind(statement, 4, pa.validFlag);
			StatementUtil.bind(statement, 5, pa.validStart);
			StatementUtil.bind(statement, 6,
					pa.validEnd);
			StatementUtil.bind(statement, 7, System.currentTimeMillis() + "");
			id = statement.executeInsert();
			statement.close();
		}
		return id;
	}
	
	/**
	 * @Description 清除通道计费
	 */
	private void clearChannelAmounts() {
		// For cm, cu and ct this removes the current operator's rows and the "cmt" rows. Any other
		// operator takes the else branch instead. It uses its own connection, so the result is
		// committed before the caller inserts.
		openDatabase();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				if ("cm".equals(DKSingleSDKSettings.PHONE_MNC)
						|| "cu".equals(DKSingleSDKSettings.PHONE_MNC)
						|| "ct".equals(DKSingleSDKSettings.PHONE_MNC)) {
					db.delete(channelAmountTable, "operator=?",
							new String[] { DKSingleSDKSettings.PHONE_MNC });
					db.delete(channelAmountTable, "operator=?",
							new String[] { "cmt" });
				} else {
					db.delete(channelAmountTable, "", null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
			closeDatabase();
		}
	}
}
