/*
 * Stores and reads payment bookkeeping in local SQLite tables through one shared instance. The
 * tables hold orders (order_info), daily purchase counts (pay_number_day), daily amounts per
 * device or per SIM (pay_money_udid_day, pay_money_sim_day) and accumulated play time
 * (game_online_info). Most public methods follow the same path: open() builds a new
 * DatabaseHelper, a database handle is taken, writes run inside a transaction, and finally closes
 * the cursor, the database and the helper. The counters and amounts use read-then-insert-or-update
 * inside one transaction. Methods that open the database catch and print exceptions, so callers
 * see failures only as default return values. Order status is stored as text, and '3' is treated
 * as success.
 */
package com.bridetra.platform.single.channel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.baidu.bdgame.sdk.core.DeviceInfo;
import com.bridetra.platform.single.service.AppConfig;
import com.bridetra.platform.single.item.ChannelInfo;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.j.PendingOrder;
import com.bridetra.platform.single.payment.OnlineTimeInfo;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.ApkUtil;
import com.bridetra.platform.single.util.DeviceIdUtil;
import com.bridetra.platform.single.util.PayChannelMapper;
import com.bridetra.platform.single.util.SharedPrefs;
import com.bridetra.platform.userstore.SqlBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton holding a static Context. Every public method calls open() and close() itself, so each
 * call builds a fresh DatabaseHelper and never reuses a connection.
 */
public class PaymentDatabase {
	/**
	 * Created lazily by getInstance under the class lock and never reset afterwards.
	 */
	private static PaymentDatabase instance;
	/**
	 * Set once by the private constructor. Each DatabaseHelper, the preference store and the SIM
	 * lookup use it, while the udid methods take their context from AppConfig instead.
	 */
	private static Context context = null;
	/**
	 * Holds the helper from the most recent open(). close() acts on whatever is stored here at
	 * that moment.
	 */
	DatabaseHelper dbHelper;
	/**
	 * Several raw SQL strings name order_info directly. Changing only this field would split the
	 * methods across two tables.
	 */
	private String orderTable = "order_info";
	/**
	 * Placeholder positions follow the column list: 1 orderid, 2 desc, 3 channel, 4 itemid, 5
	 * price, 6 order_time, 7 create_time.
	 */
	private static final String INSERT_ORDER_SQL = "INSERT INTO order_info ('orderid','desc','channel','itemid','price','order_time','create_time') VALUES(?,?,?,?,?,?,?)";

	/**
	 * Replaces dbHelper on every call. Any caller that calls open() must later call close() on
	 * this same instance.
	 */
	public void open() {
		dbHelper = new DatabaseHelper(context);
	}

	public void close() {
		dbHelper.close();
	}

	// 查询支付宝订单的orderId，没有时返回null
	public synchronized String getAlipayOrderId(String itemId) {
		open();
		String orderId = null;
		SQLiteDatabase db = null;
		Cursor mcursor = null;
		try {
			// A writable handle is requested even though this method only reads. It is closed in
			// finally before the helper.
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				String sql = "select orderid from order_info where channel = ? and itemid = ? and status = ?";
				// Status is compared as the text "6". If several rows match, only the first row
				// the cursor returns is used, and no ordering is applied.
				mcursor = db.rawQuery(sql, new String[] { "alipay", itemId,
						"6" });
				if (null != mcursor && mcursor.moveToNext()) {
					orderId = mcursor.getString(mcursor
							.getColumnIndex("orderid"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != mcursor) {
				mcursor.close();
			}

			// db.close() has its own try so that an exception there cannot skip the helper's
			// close() on the next lines.
			try {
				if (db != null) {
					db.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			close();
		}
		return orderId;
	}

	/**
	 * Adds one to the daily counter keyed by (date, operator, pay_channel). A new key starts at
	 * '1'. pay_number is stored as text and parsed as a long, so a stored "4" becomes "5".
	 */
	public synchronized void recordPayNumber(String date, String operator, String payChannel) {
		open();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				// The lookup and the write share one transaction. If anything throws,
				// setTransactionSuccessful is skipped and endTransaction in finally rolls the
				// write back.
				db.beginTransaction();
				String sql = "select * from pay_number_day where date = ? and operator = ? and pay_channel = ?";
				String insertSql = "insert into pay_number_day (date, operator, pay_channel, pay_number) values (?, ?, ?, '1')";
				cursor = db.rawQuery(sql, new String[] { date, operator,
						payChannel });
				if (cursor != null) {
					cursor.moveToFirst();
					// The count is checked instead of the result of moveToFirst(), so an empty
					// cursor takes the insert branch.
					if (cursor.getCount() > 0) {
						// Long.valueOf throws on a null or non-numeric stored value. The catch
						// then leaves the counter unchanged.
						long payNumber = Long
								.valueOf(cursor.getString(cursor
										.getColumnIndex("pay_number")));
						payNumber++;
						String updateSql = "update pay_number_day set pay_number = ?"
								+ " where date = ? and operator = ? and pay_channel = ?";
						// The incremented value is written back as text, so a stored "9" becomes
						// "10".
						db.execSQL(updateSql, new Object[] {
								String.valueOf(payNumber), date, operator,
								payChannel });
					} else {
						db.execSQL(insertSql, new Object[] { date, operator,
								payChannel });
					}
				}

				db.setTransactionSuccessful();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			// endTransaction must run before close so that the transaction is committed or rolled
			// back on an open handle.
			if (null != db) {
				db.endTransaction();
				db.close();
			}
			close();
		}
	}

	/**
	 * Reads columns by position: 1 is date, 3 is pay_channel and 4 is pay_number. A change to the
	 * column order of pay_number_day changes what these fields receive.
	 */
	public synchronized ArrayList<ChannelInfo> getPayNumberDays() {
		open();
		ArrayList<ChannelInfo> channels = new ArrayList<ChannelInfo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getWritableDatabase();

			if (db != null) {
				// This method only reads, yet it still opens a transaction, so the finally block
				// must end it.
				db.beginTransaction();

				String mSql = "select * from pay_number_day";
				cursor = db.rawQuery(mSql, null);
				if (cursor != null) {
					// Columns 0 and 2 are not read, so each ChannelInfo is left without an
					// operator.
					while (cursor.moveToNext()) {
						ChannelInfo channelInfo = new ChannelInfo();
						channelInfo.setDate(cursor.getString(1));
						channelInfo.setPayChannel(cursor.getString(3));
						channelInfo.setPayNumber(cursor.getString(4));
						channels.add(channelInfo);
					}
				}
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			try {
				if (null != db) {
					db.endTransaction();
					db.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			close();
		}
		return channels;
	}

	/**
	 * Returns 0 when no row matches or when an exception is caught, so a caller cannot tell a
	 * missing row from a failure.
	 */
	public synchronized int getPayNumber(String date, String operator,
			String payChannel) {
		open();
		int payNumber = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				db.beginTransaction();
				String sql = "select pay_number from pay_number_day where date = ? and operator = ? and pay_channel = ?";
				cursor = db.rawQuery(sql, new String[] { date, operator,
						payChannel });
				// If more than one row matches, for example rows that differ only in billing_item,
				// only the first row is read.
				if (cursor != null) {
					cursor.moveToFirst();
					if (cursor.getCount() >= 1) {
						payNumber = cursor.getInt(0);
					} else {
						payNumber = 0;
					}
				}
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			try {
				if (null != db) {
					db.endTransaction();
					db.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			close();
		}
		return payNumber;
	}

	/**
	 * Sums pay_number over every channel for the given date and operator. For example, rows of 2
	 * and 3 return 5.
	 */
	public synchronized int getTotalPayNumber(String date, String operator) {
		open();
		int payNumber = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				db.beginTransaction();
				String sql = "select pay_number from pay_number_day where date = ? and operator = ?";
				// billing_item is not filtered, so rows written by recordPayNumberWithItem are
				// included in the sum.
				cursor = db.rawQuery(sql, new String[] { date, operator });
				if (cursor != null) {
					while (cursor.moveToNext()) {
						// If an exception occurs partway through the loop, the partial sum
						// gathered so far is still returned.
						payNumber += cursor.getInt(0);
					}
				}
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			try {
				if (null != db) {
					db.endTransaction();
					db.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			close();
		}
		return payNumber;
	}

	// 记录支付金额
	public synchronized void recordPayMoneyByUdid(String date, String operator,
			String payMoney, boolean flag) {
		open();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// The device id keys the row together with date and operator. It is obtained before the
		// try block.
		String udid = DeviceIdUtil.getUdid(AppConfig.getInstance().getContext());
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				db.beginTransaction();
				String sql = "select * from pay_money_udid_day where date = ? and udid = ? and operator = ?";
				String insertSql = "insert into pay_money_udid_day (date, udid, operator, pay_money) values (?, ?, ?, ?)";

				cursor = db.rawQuery(sql, new String[] { date, udid, operator });
				if (cursor != null) {
					cursor.moveToFirst();
					if (cursor.getCount() > 0) {
						double newPayMoney = 0;
						// Double.valueOf throws on a null or non-numeric string. The catch then
						// drops the whole update because the transaction is never marked
						// successful.
						if (!flag) {
							String dbPayMoney = cursor.getString(cursor
									.getColumnIndex("pay_money"));
							double currPayMoney = Double.valueOf(payMoney);
							newPayMoney = Double.valueOf(dbPayMoney) + currPayMoney;
						} else {
							// flag replaces instead of adds. With a stored "10.5" and payMoney
							// "2", false stores "12.5" and true stores "2.0".
							newPayMoney = Double.valueOf(payMoney);
						}
						String updateSql = "update pay_money_udid_day set pay_money = ?"
								+ " where date = ? and operator = ? and udid = ?";
						db.execSQL(updateSql, new Object[] {
								String.valueOf(newPayMoney), date, operator,
								udid });
					} else {
						// A first record stores payMoney exactly as passed, without parsing it, so
						// a later read sees the caller's original text.
						db.execSQL(insertSql, new Object[] { date, udid,
								operator, payMoney });
					}
				}

				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (null != db) {
				db.endTransaction();
				db.close();
			}
			close();
		}
	}

	// 记录支付金额
	public synchronized void recordPayMoneyByUdidChannel(String date, String operator,
			String payChannel, String payMoney, boolean flag) {
		open();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String udid = DeviceIdUtil.getUdid(AppConfig.getInstance().getContext());
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				db.beginTransaction();
				// The flow matches recordPayMoneyByUdid, with channel added to the key of the
				// select, the update and the insert.
				String sql = "select * from pay_money_udid_day where date = ? and udid = ? and operator = ? and channel = ?";
				String insertSql = "insert into pay_money_udid_day (date, udid, operator, channel, pay_money) values (?, ?, ?, ?, ?)";

				cursor = db.rawQuery(sql, new String[] { date, udid, operator,
						payChannel });
				if (cursor != null) {
					cursor.moveToFirst();
					if (cursor.getCount() > 0) {
						double newPayMoney = 0;
						// With flag false the stored amount and payMoney are summed. With flag
						// true payMoney overwrites the stored amount.
						if (!flag) {
							String dbPayMoney = cursor.getString(cursor
									.getColumnIndex("pay_money"));
							double currPayMoney = Double.valueOf(payMoney);
							newPayMoney = Double.valueOf(dbPayMoney) + currPayMoney;
						} else {
							newPayMoney = Double.valueOf(payMoney);
						}
						String updateSql = "update pay_money_udid_day set pay_money = ?"
								+ " where date = ? and operator = ? and udid = ? and channel = ?";
						// The binding order follows the update's where clause (date, operator,
						// udid, channel), which differs from the select's order.
						db.execSQL(updateSql, new Object[] {
								String.valueOf(newPayMoney), date, operator,
								udid, payChannel });
					} else {
						db.execSQL(insertSql, new Object[] { date, udid,
								operator, payChannel, payMoney });
					}
				}

				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (null != db) {
				db.endTransaction();
				db.close();
			}
			close();
		}
	}

	/**
	 * The operator parameter is stored in the pay_channel column. The SIM's
	 * DKSingleSDKSettings.PHONE_MNC value is stored in the operator column. Rows are keyed by SIM
	 * serial number in the phone column. Unlike the udid variants, the stored amount is not
	 * truncated: "12.7" plus "3" gives 15.7.
	 */
	public synchronized void recordPayMoneyBySim(String date, String operator,
			String payMoney, boolean flag) {
		open();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// Both the SIM serial and PHONE_MNC are read on every call, so a change of SIM or settings
		// starts a different row.
		String simSerialNum = DeviceInfo
				.getSimSerialNumber(context);
		String simOperator = DKSingleSDKSettings.PHONE_MNC;
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				db.beginTransaction();
				String sql = "select * from pay_money_sim_day where date = ? and phone = ? and operator = ? and pay_channel = ?";
				String insertSql = "insert into pay_money_sim_day (date, phone, operator, pay_channel, pay_money) values (?, ?, ?, ?, ?)";

				cursor = db.rawQuery(sql, new String[] { date, simSerialNum,
						simOperator, operator });
				if (cursor != null) {
					cursor.moveToFirst();
					if (cursor.getCount() > 0) {
						double newPayMoney = 0;
						if (!flag) {
							String dbPayMoney = cursor.getString(cursor
									.getColumnIndex("pay_money"));
							double currPayMoney = Double.valueOf(payMoney);
							newPayMoney = currPayMoney
									+ Double.valueOf(dbPayMoney);
						} else {
							newPayMoney = Double.valueOf(payMoney);
						}
						String updateSql = "update pay_money_sim_day set pay_money = ?"
								+ " where date = ? and operator = ? and pay_channel = ? and phone = ?";
						// The binding order follows the update's where clause: date, SIM operator,
						// channel argument, serial.
						db.execSQL(updateSql, new Object[] {
								String.valueOf(newPayMoney), date, simOperator,
								operator, simSerialNum });
					} else {
						db.execSQL(insertSql, new Object[] { date,
								simSerialNum, simOperator, operator, payMoney });
					}
				}

				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (null != db) {
				db.endTransaction();
				db.close();
			}
			close();
		}
	}

	/**
	 * The arguments are matched directly to the operator, pay_channel and phone columns. Returns 0
	 * when no row matches.
	 */
	public synchronized double getPayMoneyBySim(String date, String operator,
			String channel, String phone) {
		open();

		double payMoney = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				// No transaction is used for this single read. Only the first matching row is
				// read.
				String sql = "select pay_money from pay_money_sim_day where date = ? and operator = ? and pay_channel = ? and phone = ?";

				cursor = db.rawQuery(sql, new String[] { date, operator,
						channel, phone });
				if (null != cursor && cursor.moveToNext()) {
					payMoney = cursor
							.getDouble(cursor
									.getColumnIndex("pay_money"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}

			try {
				if (db != null) {
					db.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			close();
		}
		return payMoney;
	}

	/**
	 * Matches every row for the udid regardless of channel and returns only the first one's
	 * amount.
	 */
	public synchronized double getPayMoneyByUdid(String date, String operator,
			String udid) {
		open();

		double payMoney = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				// The udid is supplied by the caller here, whereas the record methods compute it
				// themselves.
				String sql = "select pay_money from pay_money_udid_day where date = ? and operator = ? and udid = ?";

				cursor = db.rawQuery(sql, new String[] { date, operator, udid });
				if (null != cursor && cursor.moveToNext()) {
					payMoney = cursor
							.getDouble(cursor
									.getColumnIndex("pay_money"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}

			try {
				if (db != null) {
					db.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			close();
		}
		return payMoney;
	}

	/**
	 * Reads the amount for one (date, operator, udid, channel) row as recordPayMoneyByUdidChannel
	 * writes it. Returns 0 when nothing matches or when an exception is caught.
	 */
	public synchronized double getPayMoneyByUdidChannel(String date,
			String operator, String channel, String udid) {
		open();

		double payMoney = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				String sql = "select pay_money from pay_money_udid_day where date = ? and operator = ? and udid = ? and channel = ?";

				cursor = db.rawQuery(sql, new String[] { date, operator, udid, channel });
				if (null != cursor && cursor.moveToNext()) {
					payMoney = cursor
							.getDouble(cursor
									.getColumnIndex("pay_money"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}

			try {
				if (db != null) {
					db.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			close();
		}
		return payMoney;
	}

	/**
	 * Only two operator codes produce entries: "cu" with cu_wo or cu_sfdx, and "ct" with ct_apex
	 * or ct_sfdx. Any other operator gives an empty list. A null operator or pay_channel throws
	 * inside the loop, and the list built so far is returned.
	 */
	public synchronized List<ChannelInfo> getPayNumberList(String date,
			String operator, String billingItem) {
		open();
		List<ChannelInfo> channels = new ArrayList<ChannelInfo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ChannelInfo channelInfo = null;
		try {
			db = dbHelper.getWritableDatabase();

			if (db != null) {
				db.beginTransaction();

				String mSql = "select * from pay_number_day where date = ? and operator = ? and billing_item = ?";
				cursor = db.rawQuery(mSql, new String[] { date, operator,
						billingItem });

				if (cursor != null) {
					String payChannel;
					while (cursor.moveToNext()) {
						payChannel = cursor.getString(cursor
								.getColumnIndex("pay_channel"));
						// The reset on each row keeps a row that does not qualify from reusing the
						// previous row's object.
						channelInfo = null;
						// Both sides are trimmed only for the comparison. For operator "cu" and a
						// stored " cu_wo ", the row is accepted and setPayChannel receives the
						// untrimmed " cu_wo ".
						if ("cu".equals(operator.trim())) {
							if ("cu_wo".equals(payChannel.trim())
									|| "cu_sfdx".equals(payChannel.trim())) {
								channelInfo = new ChannelInfo();
							} else {
								channelInfo = null;
							}

						} else if ("ct".equals(operator.trim())) {
							if ("ct_apex".equals(payChannel.trim())
									|| "ct_sfdx".equals(payChannel.trim())) {
								channelInfo = new ChannelInfo();
							} else {
								channelInfo = null;
							}
						}
						if (channelInfo != null) {
							channelInfo.setDate(cursor.getString(cursor
									.getColumnIndex("date")));
							channelInfo.setOperator(cursor.getString(cursor
									.getColumnIndex("operator")));
							channelInfo.setPayChannel(payChannel);
							channelInfo
									.setPayNumber(cursor.getString(cursor
											.getColumnIndex("pay_number")));
							// billing_item is read as an int even though the query binds it as
							// text.
							channelInfo
									.setBillingItem(cursor.getInt(cursor
											.getColumnIndex("billing_item")));

							channels.add(channelInfo);
						}
					}
				}
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			try {
				if (null != db) {
					db.endTransaction();
					db.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			close();
		}
		return channels;
	}

	/**
	 * Like getPayNumber, but also keyed by billing_item. Returns 0 when no row matches.
	 */
	public synchronized int getPayNumberWithItem(String date, String operator,
			String payChannel, String billingItem) {
		open();
		int payNumber = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				// This read runs without a transaction. Only the first matching row is used.
				String sql = "select pay_number from pay_number_day where date = ? and operator = ? and pay_channel = ? and billing_item = ?";
				cursor = db.rawQuery(sql, new String[] { date, operator,
						payChannel, billingItem });
				if (cursor != null) {
					cursor.moveToFirst();
					if (cursor.getCount() >= 1) {
						payNumber = cursor.getInt(0);
					} else {
						payNumber = 0;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			try {
				if (null != db) {
					db.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			close();
		}
		return payNumber;

	}

	/**
	 * Counter keyed by (date, operator, pay_channel, billing_item). These rows are separate from
	 * the ones recordPayNumber writes without an item.
	 */
	public synchronized void recordPayNumberWithItem(String date,
			String operator, String payChannel, String billingItem) {
		open();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				db.beginTransaction();
				String sql = "select * from pay_number_day where date = ? and operator = ? and pay_channel = ? and billing_item = ?";
				// A new row starts at '1' with its billing_item set, so it is kept apart from rows
				// keyed without an item.
				String insertSql = "insert into pay_number_day (date, operator, pay_channel, pay_number, billing_item) values (?, ?, ?, '1', ?)";
				cursor = db.rawQuery(sql, new String[] { date, operator,
						payChannel, billingItem });
				if (cursor != null) {
					cursor.moveToFirst();
					if (cursor.getCount() > 0) {
						// A non-numeric stored count throws here, and the transaction is rolled
						// back.
						long payNumber = Long
								.valueOf(cursor.getString(cursor
										.getColumnIndex("pay_number")));
						payNumber++;
						String updateSql = "update pay_number_day set pay_number = ?"
								+ " where date = ? and operator = ? and pay_channel = ? and billing_item = ?";
						db.execSQL(updateSql, new Object[] {
								String.valueOf(payNumber), date, operator,
								payChannel, billingItem });
					} else {
						db.execSQL(insertSql, new Object[] { date, operator,
								payChannel, billingItem });
					}
				}

				db.setTransactionSuccessful();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (null != db) {
				db.endTransaction();
				db.close();
			}
			close();
		}
	}

	/**
	 * This constructor is reached only through getInstance, so the static context is set once.
	 */
	private PaymentDatabase(Context context) {
		PaymentDatabase.context = context;

	}

	/**
	 * Only the first call's context is kept. Contexts passed on later calls are ignored.
	 */
	public static synchronized PaymentDatabase getInstance(Context mContext) {
		// The class-level lock keeps two threads from each creating an instance.
		if (instance == null) {
			instance = new PaymentDatabase(mContext);
		}
		return instance;
	}

	/**
	 * Each order's existing status decides the action. A known order that is not yet successful is
	 * updated to status 3. An unknown order is inserted with status 3. An order that is already
	 * successful is left unchanged. The "query_nonconsumer" time is saved only after every order
	 * has been processed without an exception.
	 */
	public synchronized void saveOrderValues(ArrayList<ContentValues> allOrders) {
		SQLiteDatabase db = null;
		open();
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				// All orders share one transaction, so an exception on any order rolls back the
				// writes for the earlier ones as well.
				db.beginTransaction();
				for (ContentValues orders : allOrders) {
					// The status lookup uses the same handle and sees uncommitted writes from
					// earlier iterations. If the same orderid appears twice, the first is inserted
					// with status "3", and the second then reads "3" and is skipped.
					int status = queryOrderStatus(db,
							orders.getAsString("orderid"));
					if (status == 2) {
						updateOrderSuccess(db, orders);
					} else if (status == 3) {
						insertSuccessOrder(db, orders);
					}
				}
				db.setTransactionSuccessful();
				// The time is written after setTransactionSuccessful but before endTransaction in
				// finally performs the commit.
				SharedPrefs.getInstance(context).putString(
						"query_nonconsumer", ApkUtil.getCurrentTime());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			close();
		}
	}

	// return all unfinished orders from the database
	public synchronized ArrayList<PendingOrder> getUnfinishedOrders() {
		ArrayList<PendingOrder> result = new ArrayList<PendingOrder>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		open();

		try {
			if (dbHelper != null) {
				db = dbHelper.getReadableDatabase();

				if (db != null) {
					// Rows with a NULL status are excluded too, because NOT IN never evaluates
					// true against NULL.
					String sql = "select orderid, channel, price, itemid, itemname, status, desc, order_time from order_info where status not in('2','3');";
					cursor = db.rawQuery(sql, null);

					if (cursor != null) {
						while (cursor.moveToNext()) {
							// Each row goes to PendingOrder's cursor constructor. getOrdersToDeal
							// selects the same eight columns in the same order.
							PendingOrder order = new PendingOrder(cursor);
							result.add(order);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();

			if (db != null)
				db.close();

			close();
		}

		return result;
	}

	// 记录游戏在线时长
	public void recordOnlineTime(String date, String duration, String version,
			String filePath) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		open();
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				db.beginTransaction();
				// Only rows not yet uploaded are added to. Once markOnlineInfoUploaded sets a row
				// to '1', the next call for that date and version inserts a new row.
				String sql = "select date, duration from game_online_info where upload_status = '0' and date = ? and version = ?";
				cursor = db.rawQuery(sql, new String[] { date, version });
				if (cursor != null) {
					cursor.moveToFirst();
					if (cursor.getCount() > 0) {
						String dbDuration = cursor.getString(cursor
								.getColumnIndex("duration"));
						// Durations are parsed as longs and summed, so a stored "120" plus "30"
						// becomes "150". A non-numeric value throws, and the transaction is rolled
						// back.
						long newDuration = Long.valueOf(dbDuration)
								+ Long.valueOf(duration);
						String updateSql = "update game_online_info set duration = ? where date = ? and version = ?";
						db.execSQL(updateSql, new Object[] {
								String.valueOf(newDuration), date, version });
					} else {
						String insertSql = "insert into game_online_info (date, duration, version, upload_status) values (?, ?, ?, '0')";
						db.execSQL(insertSql, new Object[] { date, duration,
								version });
					}
				}
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}

			if (db != null) {
				db.endTransaction();
				db.close();
				db = null;
			}

			close();
		}
	}

	// 标记在线时长为已上传
	public synchronized void markOnlineInfoUploaded() {
		open();
		SQLiteDatabase db = null;

		try {
			db = dbHelper.getWritableDatabase();

			if (db != null) {
				db.beginTransaction();

				// Marks every pending row, including any beyond the 300 that getOnlineInfoToUpload
				// returns in one call.
				String updateSql = "update game_online_info set upload_status = '1' where upload_status = '0'";
				db.execSQL(updateSql);
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.endTransaction();
				db.close();
				db = null;
			}

			close();
		}
	}

	/**
	 * Returns at most 300 pending rows per call.
	 */
	public synchronized ArrayList<OnlineTimeInfo> getOnlineInfoToUpload() {
		ArrayList<OnlineTimeInfo> onlineTimeInfos = new ArrayList<OnlineTimeInfo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		open();

		try {
			db = dbHelper.getReadableDatabase();

			if (db != null) {
				db.beginTransaction();

				// With no ORDER BY, SQLite chooses which 300 pending rows are returned.
				String sql = "select * from game_online_info where upload_status = '0' limit 300";
				cursor = db.rawQuery(sql, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						OnlineTimeInfo info = new OnlineTimeInfo();
						info.setDate(
								cursor.getString(cursor
										.getColumnIndex("date")));
						info.setDuration(cursor.getString(cursor
								.getColumnIndex("duration")));
						info.setVersion(cursor.getString(cursor
								.getColumnIndex("version")));

						onlineTimeInfos.add(info);
					}
				}

				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (db != null) {
				db.endTransaction();
				db.close();
			}

			close();
		}

		return onlineTimeInfos;
	}

	/**
	 * Returns the first status-'3' order for the item, or null when there is none. The channel
	 * code is converted through PayChannelMapper.
	 */
	public DKOrderInfoData getSuccessOrder(String itemId) {
		SQLiteDatabase db = null;
		DKOrderInfoData orderInfo = null;
		Cursor cursor = null;
		open();
		try {
			if (dbHelper != null) {
				db = dbHelper.getReadableDatabase();
				if (db != null) {
					// Empty strings for group by, having and order by add no clauses to the query.
					cursor = db.query(orderTable, new String[] {
							"orderid",
							"price",
							"channel" }, "itemid = ? and status = '3'",
							new String[] { String.valueOf(itemId) },
							"", "", "");
					if (cursor != null) {
						if (cursor.moveToNext()) {
							orderInfo = new DKOrderInfoData();
							orderInfo.setDkOrderId(cursor.getString(cursor
									.getColumnIndex("orderid")));
							orderInfo.setDkOrderPrice(cursor.getString(cursor
									.getColumnIndex("price")));
							// The product id is taken from the argument, not from the row.
							orderInfo.setDkOrderProductId(itemId);
							orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
							orderInfo
									.setDkOrderPayChannel(PayChannelMapper
											.getPayChannel(cursor.getString(cursor
													.getColumnIndex("channel"))));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (db != null) {
				db.close();
			}
			close();
		}

		return orderInfo;
	}

	/**
	 * Counts today's successful orders in the listed channels by matching the text prefix of
	 * order_time against the "yyyy-MM-dd" date.
	 */
	public synchronized int getTodayOrderCount() {
		int count = 0;
		open();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();

			if (db != null) {
				String today = ApkUtil.getCurrentDate("yyyy-MM-dd");
				// Today's date is concatenated into the LIKE pattern, so an order_time in
				// "yyyy-MM-dd HH:mm:ss" form matches when its first ten characters equal today.
				String sql = "select count(*) from order_info where order_time like '"
						+ today
						+ "%' and channel in ('cuhj','cu_sfdx','ct_sfdx','cmb','hfb') and status = '3'";
				cursor = db.rawQuery(sql, null);
				if (cursor != null) {
					cursor.moveToFirst();
					// count(*) yields exactly one row, so this loop runs once and reads that
					// count.
					while (!cursor.isAfterLast()) {
						count = cursor.getInt(0);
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

			if (db != null) {
				db.close();
			}
			close();
		}
		return count;
	}

	/**
	 * Mutates the caller's ContentValues by adding status "3". The caller's transaction decides
	 * whether the insert persists.
	 */
	public synchronized void insertSuccessOrder(SQLiteDatabase db,
			ContentValues orders) {
		orders.put("status", "3");
		db.insert(orderTable, null, orders);
	}

	/**
	 * Overwrites every column present in orders, not only status, for the row whose orderid
	 * matches.
	 */
	public synchronized void updateOrderSuccess(SQLiteDatabase db,
			ContentValues orders) {
		// String.valueOf turns a missing orderid into "null", which then matches no ordinary row.
		String[] orderIds = { String.valueOf(orders.getAsString("orderid")) };
		orders.put("status", "3");
		db.update(orderTable, orders, "orderid= ?",
				orderIds);
	}

	// returns 1 if the order succeeded, 2 if it exists but has not succeeded, 3 if there is no such order
	public synchronized int queryOrderStatus(SQLiteDatabase db, String orderId) {
		Cursor cursor = db.query(orderTable,
				new String[] { "status" },
				"orderid = ?", new String[] { String.valueOf(orderId) },
				null, null, null);
		// The default of 3 is returned when the cursor is null or empty, which means there is no
		// such order.
		int status = 3;

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			String orderStatus = cursor.getString(0);

			// Any stored status other than "3", including pending values, maps to 2.
			// saveOrderValues then updates that order.
			if (orderStatus.equals("3")) {
				status = 1;
			} else {
				status = 2;
			}

			cursor.close();
		}

		return status;
	}

	/**
	 * Returns -1 if SQLite rejects the insert, and 0 otherwise, including when an exception is
	 * caught.
	 */
	public synchronized int insertOrder(PendingOrder order) {
		int result = 0;
		open();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				db.beginTransaction();
				ContentValues values;
				// The column set depends entirely on PendingOrder.toContentValues.
				values = order.toContentValues();
				long r = db.insert(orderTable, null, values);
				if (r == -1) {
					result = -1;
				}
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
			close();
		} finally {
			try {
				if (db != null) {
					db.endTransaction();
					db.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			close();
		}
		return result;
	}

	/**
	 * Status is written as text. An unknown orderId updates no row and raises no error.
	 */
	public synchronized void updateOrderStatus(String orderId, String status) {
		open();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				db.beginTransaction();
				// Only the table name is concatenated. Status and orderid are bound as parameters.
				StringBuffer sql = new StringBuffer();
				sql.append("update ").append(orderTable)
						.append(" set status = ? where orderid = ?");
				// A null status or orderId is bound as the text "null".
				db.execSQL(sql.toString(), new Object[] {
						String.valueOf(status), String.valueOf(orderId) });

				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			close();
		}
	}

	/**
	 * Performs the same update as updateOrderStatus, taking status and orderid from the order.
	 * Through String.valueOf, a null field is written or matched as "null".
	 */
	public synchronized void updateOrderStatusByInfo(PendingOrder order) {
		open();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				db.beginTransaction();
				StringBuffer sql = new StringBuffer();
				sql.append("update ").append(orderTable)
						.append(" set status = ? where orderid = ?");
				db.execSQL(sql.toString(), new Object[] {
						String.valueOf(order.getStatus()),
						String.valueOf(order.getOrderId()) });

				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			close();
		}
	}

	/**
	 * Orders whose status is 'unknown' or 'dealing', oldest first by _id.
	 */
	public synchronized ArrayList<PendingOrder> getOrdersToDeal() {

		open();
		ArrayList<PendingOrder> orders = new ArrayList<PendingOrder>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			if (db != null) {
				cursor = db.query(orderTable, new String[] {
						"orderid", "channel",
						"price", "itemid",
						"itemname",
						"status", "desc",
						"order_time" },
						"status = 'unknown' or status = 'dealing'",
						null, null, null, "_id");
				if (cursor != null) {
					// On an empty cursor isAfterLast is true right after moveToFirst, so the loop
					// does not run.
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						PendingOrder order = new PendingOrder(cursor);
						orders.add(order);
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

			if (db != null) {
				db.close();
			}
			close();
		}

		return orders;
	}

	/**
	 * Only six of the seven placeholders are bound, so create_time stays NULL. order_time gets
	 * "yyyy-MM-dd HH:mm:ss" text, whose date getTodayOrderCount matches. Returns -1 on a rejected insert.
	 */
	public synchronized int insertOrderRecord(
			com.bridetra.platform.single.payment.ChannelInfo channelInfo) {
		int result = 0;
		open();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				db.beginTransaction();
				// The statement is compiled from INSERT_ORDER_SQL, and its parameters are bound by
				// position below.
				SQLiteStatement statement = db.compileStatement(INSERT_ORDER_SQL);
				SqlBinder.bindNullableString(statement, 1, channelInfo.orderId);
				SqlBinder.bindNullableString(statement, 2, channelInfo.desc);
				SqlBinder.bindNullableString(statement, 3, channelInfo.channel);
				SqlBinder.bindNullableString(statement, 4, channelInfo.itemId);
				SqlBinder.bindNullableString(statement, 5, channelInfo.price);
				// Position 6 is order_time. Position 7 (create_time) is left unbound.
				SqlBinder.bindNullableString(statement, 6, ApkUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
				// executeInsert returns the new row id, or -1 when SQLite rejects the row.
				long r = statement.executeInsert();
				if (r == -1) {
					result = -1;
				}
				statement.close();
				db.setTransactionSuccessful();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}

			close();
		}
		return result;
	}

}
