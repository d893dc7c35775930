package com.bridetra.platform.single.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bridetra.platform.single.ads.AdInfo;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.DeviceIdUtil;
import com.bridetra.platform.single.util.DeviceInfo;
import com.bridetra.platform.single.util.StatementUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Singleton over order_info and the daily pay tables. Every public method builds a new helper,
 * opens a database and closes both before it returns, so no connection outlives a call.
 */
public class OrderDbManager {
	private static OrderDbManager instance;
	/**
	 * This is static and set only by the first getInstance call. Contexts passed in later calls
	 * are ignored.
	 */
	private static Context context = null;
	OrderDbHelper dbHelper;
	private String orderTable = "order_info";
	
	/**
	 * This replaces dbHelper on every call, so it must run before any use of dbHelper.
	 * closeDatabase throws NullPointerException if this has never run.
	 */
	public void openDatabase() {
		dbHelper = new OrderDbHelper(context);
	}
	
	public void closeDatabase() {
		dbHelper.close();
	}

	private OrderDbManager(Context ctx) {
		context = ctx;
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance. The instance keeps the
	 * first caller's context.
	 */
	public synchronized static OrderDbManager getInstance(Context ctx) {
		if (instance == null) instance = new OrderDbManager(ctx);
		return instance;
	}
	
	/**
	 * Returns orders whose status is neither '2' nor '3'. On error the failure is printed and the
	 * rows read so far are returned. The result is never null.
	 */
	public synchronized ArrayList<PayOrder> getUnfinishedOrders() {
		ArrayList<PayOrder> payOrders = new ArrayList<PayOrder>();
		Cursor orderCur = null;
		SQLiteDatabase db = null;
		openDatabase();
		try {
			if(dbHelper != null) {
				db = dbHelper.getReadableDatabase();
				if(db != null) {
					orderCur = db.rawQuery("select orderid, channel, price, itemid, itemname, " +
							"status, desc, order_time from order_info where status not in('2','3');", null);
					
					if(orderCur != null) {
						while (orderCur.moveToNext()) {
							// PayOrder reads the cursor's current row, so the select list above
							// must supply the columns it reads.
							PayOrder one = new PayOrder(orderCur);
							payOrders.add(one);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(orderCur != null) orderCur.close();
			if(db != null) db.close();
			closeDatabase();
		}
		return payOrders;
	}

	/**
	 * Returns 0 on success and -1 when insert reports failure. It also returns 0 when no database
	 * is obtained or an exception is thrown. The transaction is marked successful even when the
	 * insert returned -1.
	 */
	public synchronized int insertOrder(PayOrder payOrder) {
		int result = 0;
		openDatabase();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			if(db == null) return result;
			db.beginTransaction();
			ContentValues values = payOrder.toContentValues();
			long id = db.insert(orderTable, null, values);
			if (id == -1) result = -1;
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			closeDatabase();
		} finally {
			try {
				if(db != null) {
					// endTransaction must run before close, or the open transaction is lost with
					// the connection.
					if(db != null) db.endTransaction();
					db.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			closeDatabase();
		}
		return result;
	}

	/**
	 * Status and id are bound as parameters. When no row matches, nothing changes and no error is
	 * raised.
	 */
	public synchronized void updateOrderStatus(String orderId, String status) {
		openDatabase();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			if(db == null) return;
			db.beginTransaction();
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("update ").append(orderTable).append(" set status = ?");
			stringBuffer.append(" where orderid = ?");
			db.execSQL(stringBuffer.toString(), new Object[]{status, orderId});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			closeDatabase();
		}
	}
	
	/**
	 * Same statement as updateOrderStatus. Values go through String.valueOf, so a null order id is
	 * bound as the text "null".
	 */
	public synchronized void updateOrder(PayOrder payOrder) {
		openDatabase();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			if(db == null) return;
			db.beginTransaction();
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("update ").append(orderTable).append(" set status = ?");
			stringBuffer.append(" where orderid = ?");
			db.execSQL(stringBuffer.toString(), new Object[]{String.valueOf(payOrder.getStatus()),
					String.valueOf(payOrder.getOrderId())});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			closeDatabase();
		}
	}

	private static final String insertOrderSql = "INSERT INTO order_info "
			+ "('orderid','desc','channel','itemid','price','order_time','create_time') "
			+ "VALUES(?,?,?,?,?,?,?)";
	/**
	 * Same result convention as insertOrder. Only six of the seven placeholders in insertOrderSql
	 * are bound here, and SQLite stores NULL for an unbound one.
	 */
	public synchronized int insertOrderFromChannel(AdInfo payChannel) {
		int result = 0;
		openDatabase();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			if(db == null) return result;
			db.beginTransaction();
			SQLiteStatement statement = db.compileStatement(insertOrderSql);
			StatementUtil.bind(statement, 1, payChannel.channel);
			StatementUtil.bind(statement, 2, payChannel.amounts);
			StatementUtil.bind(statement, 3, payChannel.validFlag);
			StatementUtil.bind(statement, 4, payChannel.validStart);
			StatementUtil.bind(statement, 5, payChannel.validEnd);
			// Stored in the text form produced by Date.toString, not as milliseconds.
			StatementUtil.bind(statement, 6, Calendar.getInstance().getTime().toString());
			long id = statement.executeInsert();
			if (id == -1) result = -1;
			statement.close();
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			closeDatabase();
		}
		return result;
	}

	/**
	 * Returns the orderid of the first row with channel alipay, the given item and status '6'.
	 * Returns null when there is no match or on error.
	 */
	public synchronized String findAlipayOrderId(String itemId) {
		String orderId = null;
		openDatabase();
		SQLiteDatabase db = null;
		Cursor c=null;
		try {
			db = dbHelper.getWritableDatabase();
			if(db == null) return orderId;
			c = db.rawQuery("select orderid from order_info where channel = ? " +
					"and itemid = ? and status = ?", new String[]{"alipay", itemId, "6"});
			if(c != null) {
				if(c.moveToNext()) {
					int orderIdIdx = c.getColumnIndex("orderid");
					orderId = c.getString(orderIdIdx);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if(db != null) {
				try {
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			closeDatabase();
		}
		return orderId;
	}

	/**
	 * @Description 按设备统计当日通道的计费金额
	 */
	public synchronized void recordUdidDayPayMoney(String tdate, String operator, 
			String channel, String payMoney, boolean isAdd) {
		// Keyed by date, device id, operator and channel. With isAdd true the stored total is
		// overwritten with payMoney; with false, payMoney is added to it. The read and the write
		// share one transaction, so they commit together. A non-numeric amount throws, and the
		// transaction is not committed.
		openDatabase();
		SQLiteDatabase db = null;
		Cursor udidCur = null;
		String insertLimitOnceClick = null;
		String DEVICE_ID = DeviceIdUtil.getDeviceId(PlatformApiImpl.getInstance().getAppContext());
		try {
			db = dbHelper.getWritableDatabase();
			if(db == null) return;
			db.beginTransaction();
			insertLimitOnceClick = "select * from pay_money_udid_day where date = ? and udid = ? " +
					"and operator = ? and channel = ?";
			String insertLimitOnceInsert = "insert into pay_money_udid_day (date, udid, operator, channel, pay_money) values (?, ?, ?, ?, ?)";
			udidCur = db.rawQuery(insertLimitOnceClick, new String[]{tdate, DEVICE_ID, operator, channel});
			if(udidCur != null) {
				// moveToFirst positions the cursor so that getString reads the matched row.
				// getCount tells an update from an insert.
				udidCur.moveToFirst();
				if(udidCur.getCount() > 0) {
					double amoney = 0;
					if(!isAdd){
						String payMon = udidCur.getString(udidCur.getColumnIndex("pay_money"));
						double money = Double.valueOf(payMoney);
						double paymony = Double.valueOf(payMon);
						amoney = paymony + money;
					}else{
						amoney = Double.valueOf(payMoney);
					}
					db.execSQL("update pay_money_udid_day set pay_money = ?" +
							" where date = ?" +
							" and operator = ?" +
							" and udid = ? and channel = ?",
							new Object[]{String.valueOf(amoney), tdate, operator, DEVICE_ID, channel});
				}else{
					// A new row stores payMoney as given, whatever isAdd is.
					db.execSQL(insertLimitOnceInsert, new Object[]{tdate, DEVICE_ID, operator, channel, payMoney});
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(udidCur != null) udidCur.close();
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			closeDatabase();
		}
	}

	/**
	 * @Description 按手机号统计当日通道的计费金额
	 */
	public synchronized void recordSimDayPayMoney(String tdate, 
			String channel, String payMoney, boolean isAdd) {
		// Same as recordUdidDayPayMoney, but keyed by phone number, with the operator taken from
		// settings rather than a parameter. The phone lookup uses the static context.
		openDatabase();
		SQLiteDatabase db = null;
		Cursor simCur = null;
		String insertLimitOncePaynumberIs = null;
		String phoneNum = DeviceInfo.getLine1Number(context);
		String operator = DKSingleSDKSettings.PHONE_MNC;
		try {
			db = dbHelper.getWritableDatabase();
			if(db == null) return;
			db.beginTransaction();
			insertLimitOncePaynumberIs = "select * from pay_money_sim_day where date = ? and " +
					"phone = ? and operator = ? and pay_channel = ?";
			String irInsert = "insert into pay_money_sim_day " +
					"(date, phone, operator, pay_channel, pay_money) " +
					"values (?, ?, ?, ?, ?)";
			simCur = db.rawQuery(insertLimitOncePaynumberIs, new String[]{tdate, phoneNum, operator, channel});
			if(simCur != null) {
				simCur.moveToFirst();
				if(simCur.getCount() > 0) {
					double amoney = 0;
					if(!isAdd){
						String payMon = simCur.getString(simCur.getColumnIndex("pay_money"));
						double money = Double.valueOf(payMoney);
						double paymony = Double.valueOf(payMon);
						amoney = paymony + money;
					}else{
						amoney = Double.valueOf(payMoney);
					}
					db.execSQL("update pay_money_sim_day set pay_money = ?" + 
							" where date = ?" +
							" and operator = ?" +
							" and pay_channel = ? and phone = ?",
							new Object[]{String.valueOf(amoney), tdate, operator, channel, phoneNum});
				}else{
					db.execSQL(irInsert, new Object[]{tdate, phoneNum, operator, channel, payMoney});
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(simCur != null) simCur.close();
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			closeDatabase();
		}
	}

	/**
	 * @Description 查询设备当日通道的计费金额
	 */
	public synchronized double getUdidDayPayMoney(String tdate, 
			String operator, String channel, String udid) {
		// Returns 0 when no row matches or on error.
		double paymonObj = 0;
		openDatabase();
		SQLiteDatabase db = null;
		Cursor udidCur = null;
		String insertYifuLimitOnceClick = null;
		try {
			db = dbHelper.getWritableDatabase();
			if(db == null) return paymonObj;
			insertYifuLimitOnceClick = "select pay_money from pay_money_udid_day where date = ? and operator = ? and udid = ? and channel = ?";
			udidCur = db.rawQuery(insertYifuLimitOnceClick, new String[]{tdate, operator, udid, channel});
			if(udidCur != null)	{
				if(udidCur.moveToNext()) {
					paymonObj = udidCur.getDouble(udidCur.getColumnIndex("pay_money"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (udidCur != null) {
				udidCur.close();
			}
			if(db != null) {
				try {
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			closeDatabase();
		}
		return paymonObj;
	}
	
	/**
	 * @Description 用于计费项目的计费次数统计
	 */
	public synchronized void recordPayNumber(String ts,
			String operator, String channelTag, String itemNo) {
		// One counter per date, operator, channel and billing item. A new row starts at '1', and
		// each later call adds one, so a stored "4" becomes "5".
		openDatabase();
		SQLiteDatabase db = null;
		Cursor simCur = null;
		String insertPayNumberQuery = null;
		try {
			db = dbHelper.getWritableDatabase();
			if(db == null) return;
			db.beginTransaction();
			insertPayNumberQuery = "select * from pay_number_day " +
					"where date = ? and operator = ? and " +
					"pay_channel = ? and billing_item = ?";
			String insert = "insert into pay_number_day " +
					"(date, operator, pay_channel, pay_number, billing_item) " +
					"values (?, ?, ?, '1', ?)";
			simCur = db.rawQuery(insertPayNumberQuery, new String[]{ts, operator, 
					channelTag, itemNo});
			if(simCur != null) {
				simCur.moveToFirst();
				if(simCur.getCount() > 0) {
					String paynum = simCur.getString(simCur.getColumnIndex("pay_number"));
					// A non-numeric stored count throws here, and the transaction is not
					// committed.
					long paynumber = Long.valueOf(paynum);
					long num = paynumber + 1;
					db.execSQL("update pay_number_day set pay_number = ?" + 
							" where date = ?" +
							" and operator = ?" +
							" and pay_channel = ?" +
							" and billing_item = ?",
							new Object[]{String.valueOf(num), ts, operator, channelTag, itemNo});
				}else{
					db.execSQL(insert, new Object[]{ts, operator, channelTag, itemNo});
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(simCur != null) simCur.close();
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			closeDatabase();
		}
	}
	
}
