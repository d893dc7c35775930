/*
 * Stores and reads user accounts in the dk_user SQLite table behind the UserDao interface. Every
 * public method is synchronized on the instance, calls openHelper, obtains a database, runs one
 * query or one upsert, then closes cursor and database in finally and calls closeHelper. saveUser
 * checks for and writes the row inside a single transaction. The readers sort by loginmarktime
 * descending and map the first row through toUserInfo (all columns) or toLoginUser (four columns).
 * Read failures are rethrown as SQLiteException, while saveUser prints its failures and returns
 * normally.
 */
package com.bridetra.platform.single.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.bridetra.platform.single.util.StatementBinder;
import com.bridetra.platform.single.account.UserSession;
import com.bridetra.platform.single.bean.UserInfo;
import com.bridetra.platform.single.util.AppConfig;

import java.util.Date;

/**
 * Each method opens a fresh UserDbHelper and drops the reference when it finishes.
 */
public class UserDatabase implements UserDao {
	private Context context = null;
	private UserDbHelper helper = null;
	/**
	 * Read once from AppConfig.DEBUG when the instance is built; it only gates the log method.
	 */
	private boolean debugEnabled = AppConfig.DEBUG;

	/**
	 * The twelve placeholders are bound by position in saveUser's insert branch, so the bind order
	 * there must follow this column list; d1 to d3 are not written here.
	 */
	private static final String INSERT_USER_SQL = "INSERT INTO dk_user ("
			+ "userid, username, sessionid, phonenumber, kubi, registtype, logouttime, userstate, "
			+ "logintype, loginmarktime, nickname, accounttype) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	/**
	 * toUserInfo looks up columns by name from this projection, and getUserById builds its
	 * selection from ALL_COLUMNS[0], so userid must stay first.
	 */
	private static final String[] ALL_COLUMNS = new String[] { "userid",
			"username", "sessionid", "phonenumber", "kubi", "registtype",
			"logouttime", "userstate", "logintype", "d1", "d2", "d3",
			"loginmarktime", "nickname", "accounttype" };
	
	/**
	 * Each column that toLoginUser reads must be listed here, since it is the only projection that
	 * mapper receives.
	 */
	private static final String[] BRIEF_COLUMNS = new String[] { "userid",
		"username", "sessionid", "nickname"};
	private static final String[] ID_COLUMNS = new String[] { "userid"};

	public UserDatabase(Context context) {
		this.context = context;
	}

	/**
	 * Upserts by userid. Returns 0 on success and -1 when the update does not touch exactly one
	 * row or the insert fails. An exception is printed and still returns 0.
	 */
	@Override
	public synchronized int saveUser(UserInfo user) {
		int result = 0;

		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		// user is dereferenced before the try, so a null user throws NullPointerException out of
		// saveUser instead of being caught.
		String userid = user.getUserId();
		String whereClause = "userid" + "=?";
		String[] whereArgs = new String[] { userid };

		try {
			// 开始数据库事务
			openHelper();
			db = helper.getWritableDatabase();
			// Holding the existence check and the write in one transaction, together with the
			// method lock, keeps the choice between update and insert consistent with what is
			// written.
			db.beginTransaction();

			// 检查数据库中是否有相同记录
			
			cursor = db.query("dk_user", null,
					whereClause, whereArgs, null, null, null);

			// On update, null fields and zero ints are skipped, so existing values stay; a 0 can
			// never overwrite a stored int.
			if (cursor != null && cursor.getCount() > 0) { 
				
			    /***如果存起相同userId的值,直接更新就好了***/
				ContentValues values = new ContentValues();
				if(null != user.getUserName())
				    values.put("username", user.getUserName());
				if(null != user.getSessionId())
				    values.put("sessionid", user.getSessionId());
				if(null != user.getPhoneNumber())
				    values.put("phonenumber", user.getPhoneNumber());
				if(null != user.getKubi())
				    values.put("kubi", user.getKubi());
				if(0 != user.getRegistType())
				    values.put("registtype", user.getRegistType());
				if(null != user.getLogoutTime())
				    values.put("logouttime", 
					      user.getLogoutTime() != null?user.getLogoutTime().getTime() : 0);
				if(0 != user.getUserState())
			        values.put("userstate", user.getUserState());
				if(0 != user.getLoginType())
                    values.put("logintype", user.getLoginType());
				if(null != user.getLoginMarkTime())
					values.put("loginmarktime", user.getLoginMarkTime().getTime());
				if(null != user.getNickName()){
				    log("modify nickName == " + user.getNickName());
					values.put("nickname", user.getNickName());
				}
				if(0 != user.getAccountType())
					values.put("accounttype", user.getAccountType());

				// If every field was skipped, values is empty and Android's update throws
				// IllegalArgumentException. The catch then prints it, the transaction is never
				// marked successful so it rolls back, and result stays 0.
				int update = db.update("dk_user", values,
						whereClause, whereArgs);

				// Duplicate userid rows would give update > 1 and so return -1.
				if (1 != update) {
					result = -1;
				}
			} else {

				/***如果不存在相同userId的数据,新添加***/
				SQLiteStatement stmt = db.compileStatement(INSERT_USER_SQL);
				StatementBinder.bind(stmt, 1, user.getUserId());
				StatementBinder.bind(stmt, 2, user.getUserName());
				StatementBinder.bind(stmt, 3, user.getSessionId());
				StatementBinder.bind(stmt, 4, user.getPhoneNumber());
				StatementBinder.bind(stmt, 5, user.getKubi());
				StatementBinder.bind(stmt, 6, user.getRegistType());
				// A null time is stored as 0L; toUserInfo then reads it back as the epoch Date,
				// never null.
				StatementBinder.bind(stmt, 7, user.getLogoutTime() != null?user.getLogoutTime().getTime() : 0L);
				StatementBinder.bind(stmt, 8, user.getUserState());
				StatementBinder.bind(stmt, 9, user.getLoginType());
				StatementBinder.bind(stmt, 10, (user.getLoginMarkTime()!=null)?user.getLoginMarkTime().getTime():0L);
				StatementBinder.bind(stmt, 11, user.getNickName());
				StatementBinder.bind(stmt, 12, user.getAccountType());
				// executeInsert returns -1 when SQLite reports the insert failed, for example on a
				// constraint violation.
				long rowId = stmt.executeInsert();

				if (rowId == -1) {
					result = -1;
				}
			}

			// Runs for both branches, so a -1 result is still committed.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// db is null only when opening failed before beginTransaction, so skipping
			// endTransaction then keeps begin and end paired.
			if (null != db) {
				if (cursor != null) {
					cursor.close();
				}
				// Called whenever db was obtained, which pairs with the beginTransaction just
				// after getWritableDatabase.
				db.endTransaction();
				db.close();
			}
			closeHelper();
		}

		return result;
	}

	private void log(String msg) {
		if (debugEnabled)
			Log.d("wen", msg);
	}

	/**
	 * Only state 2 is queried; any other state returns null. Gives the most recent login by
	 * loginmarktime.
	 */
	@Override
	public synchronized UserSession getLoginUserByState(int state) {

		UserSession user = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			openHelper();
			db = helper.getReadableDatabase();
			// The state is put into the selection text rather than bound, which is only safe to
			// build this way because an int renders as digits and an optional minus sign.
			String state_ly = String.valueOf(state);
			// For any other state cursor stays null, the count check below fails, and the method
			// returns null without querying.
			if(state == 2){
			    cursor = db.query("dk_user", BRIEF_COLUMNS,
					  "userstate" + "=" + state_ly, null, null, null, "loginmarktime"+" DESC");
			}

			if(cursor != null && cursor.getCount() != 0){
				cursor.moveToFirst();//移到首位,每次查询都是取最后记录的时间
				user = toLoginUser(cursor);
			}
		} catch (Exception e) {
			// Unlike saveUser, read errors are rethrown as SQLiteException.
			throw new SQLiteException(e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			closeHelper();
		}

		return user;
	}
	@Override
	public synchronized UserInfo getUserById(String userId) {

		UserInfo user = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			openHelper();
			db = helper.getReadableDatabase();

			// A null userId becomes a null selection argument, which Android rejects with
			// IllegalArgumentException; that surfaces here as SQLiteException.
			cursor = db.query("dk_user", ALL_COLUMNS,
					ALL_COLUMNS[0] + "=?", new String[] { userId }, null, null, null);

			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				user = toUserInfo(cursor);
			}
		} catch (Exception e) {
			throw new SQLiteException(e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			closeHelper();
		}

		return user;
	}

	/**
	 * Same state-2-only rule as getLoginUserByState, but all columns are read.
	 */
	@Override
	public synchronized UserInfo getUserByState(int state) {
		UserInfo user = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			openHelper();
			db = helper.getReadableDatabase();
			String state_ly = String.valueOf(state);
			if(state == 2){
			    cursor = db.query("dk_user", ALL_COLUMNS,
					  "userstate" + "=" + state_ly, null, null, null, "loginmarktime"+" DESC");
			    }

			if(cursor != null && cursor.getCount() != 0){
				log("cursor != null");
				cursor.moveToFirst();//移到首位,每次查询都是取最后记录的时间
				user = toUserInfo(cursor);
			}
		} catch (Exception e) {
			throw new SQLiteException(e.toString());
		} finally {
			// The database is closed before its cursor here, the reverse of the other readers.
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
			closeHelper();
		}

		return user;
	}
	
	/**
	 * userid of the row with the latest loginmarktime, or null for an empty table.
	 */
	@Override
	public synchronized String getLastUserId() {
		String userId = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			openHelper();
			db = helper.getReadableDatabase();
			
			// Rows with equal loginmarktime have no defined order among themselves, so with ties
			// which userid comes back is not fixed.
			cursor = db.query("dk_user", ID_COLUMNS, null, null, null, null, "loginmarktime"+" DESC");
			
			if(cursor != null && cursor.getCount() != 0){
				cursor.moveToFirst();//移到首位,每次查询都是取最后记录的时间
				// Unlike the mappers' getColumnIndex, this throws if userid is absent rather than
				// reading index -1.
				int index = cursor.getColumnIndexOrThrow("userid");
				userId = cursor.getString(index);
			}
		} catch (Exception e) {
			throw new SQLiteException(e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			closeHelper();
		}
		
		return userId;
	}

	@Override
	public synchronized UserInfo getLastUser() {
		UserInfo user = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			openHelper();
			db = helper.getReadableDatabase();
			cursor = db.query("dk_user", ALL_COLUMNS, null, null, null, null, "loginmarktime"+" DESC");
			if(cursor != null && cursor.getCount() != 0){
				cursor.moveToFirst();//移到首位,每次查询都是取最后记录的时间
				user = toUserInfo(cursor);
			}
		} catch (Exception e) {
			throw new SQLiteException(e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			closeHelper();
		}

		return user;
	}
	
	/**
	 * Each call replaces the field with a new helper. All callers hold the instance lock, so one
	 * method's helper cannot be swapped out by another mid-call.
	 */
	private synchronized void openHelper() {
		helper = new UserDbHelper(context);
	}

	/**
	 * Only the reference is dropped; each caller has already closed the database obtained from
	 * this helper in its finally block.
	 */
	private synchronized void closeHelper() {
		helper = null;
	}

	/**
	 * Columns d1 to d3 are selected but never mapped.
	 */
	private UserInfo toUserInfo(Cursor cursor) {
		// Expects a cursor already moved onto a row and projected with ALL_COLUMNS; each caller
		// calls moveToFirst before passing it in.
		UserInfo user = new UserInfo();

		user.setUserId(cursor.getString(cursor.getColumnIndex("userid")));
		user.setUserName(cursor.getString(cursor.getColumnIndex("username")));
		user.setSessionId(cursor.getString(cursor.getColumnIndex("sessionid")));
		user.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phonenumber")));
		user.setKubi(cursor.getString(cursor.getColumnIndex("kubi")));
		user.setRegistType(cursor.getInt(cursor.getColumnIndex("registtype")));
		long logoutTime = cursor.getLong(cursor.getColumnIndex("logouttime"));
		user.setLogoutTime(new Date(logoutTime));
		user.setUserState(cursor.getInt(cursor.getColumnIndex("userstate")));
		user.setLoginType(cursor.getInt(cursor.getColumnIndex("logintype")));
		// saveUser stores 0 for a null login mark time. That row reads back as new Date(0), and
		// since 0 is the smallest stored mark, it sorts last under the DESC ordering used by the
		// readers.
		user.setLoginMarkTime(new Date(cursor.getLong(cursor.getColumnIndex("loginmarktime"))));
		user.setNickName(cursor.getString(cursor.getColumnIndex("nickname")));
		user.setAccountType(cursor.getInt(cursor.getColumnIndex("accounttype")));
		
		return user;
	}
	
	/**
	 * Fills only id, name, session and nickname, matching BRIEF_COLUMNS; other UserSession fields
	 * keep whatever values a new UserSession starts with.
	 */
	private UserSession toLoginUser(Cursor cursor) {
		UserSession user = new UserSession();

		user.setUserId(cursor.getString(cursor.getColumnIndex("userid")));
		user.setUserName(cursor.getString(cursor.getColumnIndex("username")));
		user.setSessionId(cursor.getString(cursor.getColumnIndex("sessionid")));
		user.setNickName(cursor.getString(cursor.getColumnIndex("nickname")));
		return user;
	}
	
	

}
