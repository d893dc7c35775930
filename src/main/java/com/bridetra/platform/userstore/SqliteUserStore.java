/*
 * Keeps user records in a local SQLite table named dk_user and serves the UserStore reads, writes,
 * deletes and state updates. Every public call is synchronized on the store, builds a fresh
 * UserDbHelper, opens a database from it, runs one query or write, then closes the database and
 * drops the helper in a finally block, so no connection is held between calls. Rows become
 * UserInfo (all columns) or DkBaseUserInfo (id, name, session) through two cursor mappers. Writes
 * use an upsert that updates the row for a userid when one exists and inserts otherwise. Schema
 * upgrades reuse that upsert on the upgrade's own database to copy old rows into the new table.
 */
package com.bridetra.platform.userstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.bridetra.platform.DkPlatform;
import com.bridetra.platform.entry.DkBaseUserInfo;
import com.bridetra.platform.user.UserInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SqliteUserStore implements UserStore {
	private Context context = null;
	private UserDbHelper dbHelper = null;
	/**
	 * Column subset read into DkBaseUserInfo by findUserByState and listLoggedInUsers.
	 */
	private static final String[] briefColumns = { "userid", "username",
			"sessionid" };
	private static final String[] idColumns = { "userid" };
	/**
	 * Other code reaches these columns by position: index 0 is userid, 7 userstate, 8 logintype
	 * and 12 loginmarktime. Reordering or inserting entries here changes which column those
	 * queries and updates touch.
	 */
	private static final String[] allColumns = { "userid", "username",
			"sessionid", "phonenumber", "kubi",
			"registtype", "logouttime", "userstate", "logintype",
			"d1",
			"d2",
			"d3",
			"loginmarktime" };

	SqliteUserStore(Context context) {
		this.context = context;
	}

	/**
	 * Open helper of the user database
	 */
	public class UserDbHelper extends SQLiteOpenHelper {
		private static final String dbName = "dk_user.db";

		public UserDbHelper(Context context) {
			// Schema version 2. A database at an older version goes through onUpgrade, and a new
			// file goes through onCreate.
			super(context, dbName, null, 2);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Fresh installs get the version-2 layout directly, with an integer _id key and userid
			// as a plain, non-unique text column, so no migration step runs for them.
			db.execSQL("create table dk_user (_id INTEGER PRIMARY KEY,userid TEXT,"
					+ "username TEXT,sessionid TEXT,phonenumber TEXT,kubi TEXT,"
					+ "registtype INTEGER,logouttime DOUBLE,userstate INTEGER,logintype INTEGER,"
					+ "d1 TEXT,d2 TEXT,d3 TEXT,loginmarktime DOUBLE)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Steps run from the version after oldVersion up to newVersion, so going from 1 to 2
			// runs only step 2. If oldVersion is above newVersion the start falls back to 0, so
			// steps 1 and 2 both run and the table is rebuilt before it is migrated.
			int version = oldVersion > newVersion ? 0 : oldVersion;
			for (int i = version + 1; i <= newVersion; i++) {
				migrateStep(db, i);
			}
		}
	}

	/**
	 * Each version number maps to one schema step, and a number without a case does nothing.
	 */
	private void migrateStep(SQLiteDatabase db, int version) {
		switch (version) {
		case 1:
			recreateTable(db);
			break;
		case 2:
			migrateToVersion2(db);
			break;
		}
	}

	/**
	 * Builds the version-1 layout, where userid is the primary key and userstate and logintype are
	 * NOT NULL. The drop and the create share one transaction, so the table is either fully
	 * replaced or left as it was. The rethrown SQLException still reaches endTransaction without
	 * the transaction being marked successful.
	 */
	private void recreateTable(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			db.execSQL("DROP TABLE IF EXISTS dk_user");
			db.execSQL("create table dk_user (userid TEXT PRIMARY KEY, username TEXT, "
					+ "sessionid TEXT, phonenumber TEXT,kubi TEXT,registtype INTEGER,"
					+ "logouttime DOUBLE,userstate INTEGER not null,logintype INTEGER not null,"
					+ "d1 TEXT,d2 TEXT,d3 TEXT,loginmarktime DOUBLE)");
			db.setTransactionSuccessful();
		} catch (SQLException ex) {
			throw ex;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 加入带_id列的新版dk_user表，并迁移之前版本的数据
	 * @param db
	 */
	private void migrateToVersion2(SQLiteDatabase db)
	{
		// Rows must be read before the drop below, because after the drop this list holds the only
		// copy.
		ArrayList<UserInfo> allUsers = readAllUsers(db);
		
		db.beginTransaction();
		try {
			db.execSQL("DROP TABLE IF EXISTS dk_user");
			db.execSQL("create table dk_user (_id INTEGER PRIMARY KEY,userid TEXT,"
					+ "username TEXT,sessionid TEXT,phonenumber TEXT,kubi TEXT,"
					+ "registtype INTEGER,logouttime DOUBLE,userstate INTEGER,logintype INTEGER,"
					+ "d1 TEXT,d2 TEXT,d3 TEXT,loginmarktime DOUBLE)");
			db.setTransactionSuccessful();
		} catch (SQLException ex) {
			throw ex;
		} finally {
			db.endTransaction();
		}
		
		// Each saved user is written back through persistUserInDb on the same database. When the
		// old table was the version-1 layout keyed on userid, each id arrives once, so each takes
		// the insert path and gets a new _id.
		for(UserInfo item : allUsers)
		{
			persistUserInDb(item, db);
		}
	}
	
	/**
	 * 读取2版本之前版本的用户数据
	 * @param db
	 * @return
	 */
	private synchronized ArrayList<UserInfo> readAllUsers(SQLiteDatabase db) {
		// Rows are read newest loginmarktime first, so the re-inserted rows receive _id values in
		// that order.
		ArrayList<UserInfo> allUsers = new ArrayList<UserInfo>();
		Cursor cursor = null;
		try {
			// Builds a helper as a side effect. The query below uses the db passed in, not that
			// helper.
			openHelper();
			cursor = db.query("dk_user", allColumns, null, null, null, null,
					"loginmarktime DESC");

			if (cursor != null && cursor.moveToFirst()) {
				do {
					allUsers.add(cursorToUser(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			// Any failure is rethrown as SQLiteException, including a column missing from the old
			// table, which makes the cursor mapper throw. This aborts the migration before the
			// drop runs.
			throw new SQLiteException(ex.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return allUsers;
	}
	
	/**
	 * Create a new user database helper
	 */
	private synchronized void openHelper() {
		// Each call replaces the helper. It is built from the platform's application context, not
		// from the context given to the constructor.
		dbHelper = new UserDbHelper(
				DkPlatform.getInstance().getApplicationContext());
	}

	/**
	 * Drop the user database helper
	 */
	private synchronized void closeHelper() {
		// The reference is dropped after every call, so each public method must call openHelper
		// before it uses dbHelper.
		dbHelper = null;
	}

	/**
	 * Maps the current row to a full UserInfo. Both time columns are read as long milliseconds and
	 * wrapped in Date, which matches the write paths that store getTime().
	 */
	private UserInfo cursorToUser(Cursor cursor) {
		UserInfo newUser = new UserInfo();
		newUser.setUserId(cursor.getString(cursor.getColumnIndex("userid")));
		newUser.setUserName(cursor.getString(cursor.getColumnIndex("username")));
		newUser.setSessionId(cursor.getString(cursor
				.getColumnIndex("sessionid")));
		newUser.setPhoneNumber(cursor.getString(cursor
				.getColumnIndex("phonenumber")));
		newUser.setRemainKuBi(cursor.getString(cursor.getColumnIndex("kubi")));
		newUser.setRegistType(cursor.getInt(cursor.getColumnIndex("registtype")));
		final long logoutTime = cursor.getLong(cursor
				.getColumnIndex("logouttime"));
		newUser
				.setLogoutTime(new Date(logoutTime));
		newUser.setUserState(cursor.getInt(cursor.getColumnIndex("userstate")));
		newUser.setLoginType(cursor.getInt(cursor.getColumnIndex("logintype")));
		final long expireMilliseconds = cursor.getLong(cursor
				.getColumnIndex("loginmarktime"));
		newUser.setExpireTime(new Date(expireMilliseconds));
		return newUser;
	}

	/**
	 * Maps only id, name and session. The cursor must contain those three columns, as briefColumns
	 * does.
	 */
	private DkBaseUserInfo cursorToBaseUserInfo(Cursor cursor) {
		DkBaseUserInfo newUser = new DkBaseUserInfo();
		newUser.setUid(cursor.getString(cursor.getColumnIndex("userid")));
		newUser.setUserName(cursor.getString(cursor.getColumnIndex("username")));
		newUser.setSessionId(cursor.getString(cursor
				.getColumnIndex("sessionid")));
		return newUser;
	}

	@Override
	public synchronized UserInfo findUserById(String uid) {
		UserInfo user = null;
		SQLiteDatabase mDatabase = null;
		Cursor cursor = null;
		try {
			openHelper();
			// The first open of the file runs onCreate or onUpgrade, so migration happens inside
			// whichever public call comes first.
			mDatabase = dbHelper.getReadableDatabase();
			// uid goes through String.valueOf, so a null uid is matched as the text "null". Only
			// the first matching row is mapped.
			cursor = mDatabase.query("dk_user", allColumns, allColumns[0] + "=?",
					new String[] { String.valueOf(uid) }, null, null, null);
			// With no matching row the method returns null, and the finally block still closes the
			// database and cursor.
			if (cursor == null || cursor.getCount() == 0)
				return user;

			cursor.moveToFirst();
			user = cursorToUser(cursor);
		} catch (Exception ex) {
			throw new SQLiteException(ex.toString());
		} finally {
			if (mDatabase != null) {
				mDatabase.close();
			}
			if (cursor != null) {
				cursor.close();
			}
			closeHelper();
		}
		return user;
	}

	@Override
	public synchronized DkBaseUserInfo findUserByState(int state) {
		DkBaseUserInfo user = null;
		SQLiteDatabase mDatabase = null;
		Cursor cursor = null;
		try {
			openHelper();
			mDatabase = dbHelper.getReadableDatabase();

			String condiline = String.valueOf(state);

			// State 3 is narrowed further to rows whose logintype is 1. Any other state matches on
			// userstate alone. Because the value is an int, building the clause by concatenation
			// stays numeric; for example, state 2 gives "userstate=2".
			if (state == 3) {
				cursor = mDatabase.query("dk_user", briefColumns,
						allColumns[7] + "=3 and " + allColumns[8] + "=1", null,
						null, null, "loginmarktime DESC");
			} else {
				cursor = mDatabase.query("dk_user", briefColumns, allColumns[7]
						+ "=" + condiline, null, null, null, "loginmarktime DESC");
			}
			if (cursor == null || cursor.getCount() == 0)
				return user;

			// Rows are sorted by loginmarktime descending, so the first row is the most recently
			// marked match.
			cursor.moveToFirst();
			user = cursorToBaseUserInfo(cursor);
		} catch (Exception ex) {
			throw new SQLiteException(ex.toString());
		} finally {
			if (mDatabase != null) {
				mDatabase.close();
			}
			if (cursor != null) {
				cursor.close();
			}
			closeHelper();
		}
		return user;
	}

	@Override
	public synchronized String getPhoneNumber(String uid) {
		String number = null;
		SQLiteDatabase mDatabase = null;
			Cursor cursor = null;
			try {	
				openHelper();
				mDatabase = dbHelper.getReadableDatabase();
				// Passing null as the column list selects every column, so phonenumber can be
				// looked up by name below.
				cursor = mDatabase.query("dk_user", null, allColumns[0] + "=?",
						new String[] { String.valueOf(uid) }, null, null, null);
				if (cursor == null || cursor.getCount() == 0)
					return number;
				
				cursor.moveToFirst();
				String phone = cursor.getString(cursor
						.getColumnIndex("phonenumber"));
				// An empty stored number is reported as null, the same as a missing row.
				if(phone!=null&&!phone.equals("")){
					number = phone;
				}
			} catch (Exception ex) {
				throw new SQLiteException(ex.toString());
			} finally {
				if (mDatabase != null) {
					mDatabase.close();
				}
				if (cursor != null) {
					cursor.close();
				}
				closeHelper();
			}
		return number;
	}

	@Override
	public synchronized String getLastUserId() {
		String userId = null;
		SQLiteDatabase mDatabase = null;
		Cursor cursor = null;
		try {
			openHelper();
			mDatabase = dbHelper.getReadableDatabase();
			// Ordering by loginmarktime descending makes the first row the user with the latest
			// mark. An empty table returns null.
			cursor = mDatabase.query("dk_user", idColumns, null, null, null,
					null, "loginmarktime DESC");
			if (cursor == null || cursor.getCount() == 0)
				return userId;

			cursor.moveToFirst();
			int index = cursor.getColumnIndexOrThrow("userid");
			userId = cursor.getString(index);
		} catch (Exception ex) {
			throw new SQLiteException(ex.toString());
		} finally {
			if (mDatabase != null) {
				mDatabase.close();
			}
			if (cursor != null) {
				cursor.close();
			}
			closeHelper();
		}
		return userId;
	}

	@Override
	public synchronized int getUserState(String uid) {
		// -1 means no row exists for this uid.
		int userState = -1;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			openHelper();
			database = dbHelper.getReadableDatabase();
			final String whereClause = "userid=?";
			cursor = database.query("dk_user", new String[] { "userstate" },
					whereClause, new String[] { String.valueOf(uid) }, null, null, null);
			if ((cursor == null) || (cursor.getCount() == 0)) {
				return userState;
			}
			cursor.moveToFirst();
			final int columnIndex = cursor.getColumnIndexOrThrow("userstate");
			userState = cursor.getInt(columnIndex);
		} catch (Exception ex) {
			throw new SQLiteException(ex.toString());
		} finally {
			if (database != null) {
				database.close();
			}
			if (cursor != null) {
				cursor.close();
			}
			closeHelper();
		}
		return userState;
	}

	/**
	 * Writes one user inside a single transaction, so the existence check and the update or insert
	 * commit together. endTransaction rolls them back if an exception skips
	 * setTransactionSuccessful. The boolean result is false only when an exception was thrown.
	 */
	private synchronized boolean upsertUser(UserInfo user) {
		boolean isSucceed = true;
		int rowCount = 0;
		SQLiteDatabase mDatabase = null;
		Cursor cursor = null;
		String userId = user.getUserId();

		final String whereString = allColumns[0] + "=?";
		final String[] whereArgs = { String.valueOf(userId) };
		try {
			openHelper();
			mDatabase = dbHelper.getWritableDatabase();
			mDatabase.beginTransaction();
			cursor = mDatabase.query("dk_user", null, whereString, whereArgs, null,
					null, null);
			// An existing row is updated field by field. Null strings and dates and zero ints are
			// left out, so they keep the stored value instead of clearing it; for example, a user
			// with userState 0 leaves a stored state of 2 unchanged.
			if (cursor != null && cursor.getCount() > 0) {
				ContentValues values = new ContentValues();
				if (user.getUserName() != null) {
					values.put(allColumns[1], user.getUserName());
				}
				if (user.getSessionId() != null) {
					values.put(allColumns[2], user.getSessionId());
				}
				if (user.getPhoneNumber() != null) {
					values.put(allColumns[3], user.getPhoneNumber());
				}
				if (user.getRemainKuBi() != null) {
					values.put(allColumns[4], user.getRemainKuBi());
				}
				if (user.getRegistType() != 0) {
					values.put(allColumns[5], user.getRegistType());
				}
				if (user.getLogoutTime() != null) {
					values.put(
							allColumns[6],
							user.getLogoutTime() != null ? user.getLogoutTime()
									.getTime() : 0);
				}
				if (user.getUserState() != 0) {
					values.put(allColumns[7], user.getUserState());
				}
				if (user.getLoginType() != 0) {
					values.put(allColumns[8], user.getLoginType());
				}
				if (user.getExpireTime() != null) {
					values.put(allColumns[12], user.getExpireTime().getTime());
				}
				if (mDatabase.update("dk_user", values, whereString, whereArgs) != 1) {
					rowCount = -1;
				}
			} else {
				// do insert operation
				final String insertSql = "INSERT INTO dk_user (userid, "
						+ "username, sessionid, phonenumber, kubi, registtype, "
						+ "logouttime, userstate, logintype, loginmarktime) VALUES "
						+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				// A new row binds all ten columns, including nulls and zeros. SQLite assigns _id,
				// and d1, d2 and d3 stay NULL. A null Date is stored as 0 milliseconds.
				SQLiteStatement statement = mDatabase
						.compileStatement(insertSql);
				SqlBinder.bindNullableString(statement, 1, user.getUserId());
				SqlBinder.bindNullableString(statement, 2, user.getUserName());
				SqlBinder.bindNullableString(statement, 3, user.getSessionId());
				SqlBinder
						.bindNullableString(statement, 4, user.getPhoneNumber());
				SqlBinder
						.bindNullableString(statement, 5, user.getRemainKuBi());
				SqlBinder.bindLong(statement, 6, user.getRegistType());
				SqlBinder
						.bindLong(
								statement,
								7,
								user.getLogoutTime() != null ? user
										.getLogoutTime().getTime() : 0);
				SqlBinder.bindLong(statement, 8, user.getUserState());
				SqlBinder.bindLong(statement, 9, user.getLoginType());
				SqlBinder
						.bindLong(
								statement,
								10,
								user.getExpireTime() != null ? user
										.getExpireTime().getTime() : 0);
				long count = statement.executeInsert();
				if (count == -1) {
					rowCount = -1;
				}
			}
			mDatabase.setTransactionSuccessful();
		} catch (Exception ex) {
			isSucceed = false;
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// endTransaction must run before close. It commits only if setTransactionSuccessful
			// was reached.
			if (mDatabase != null) {
				mDatabase.endTransaction();
				mDatabase.close();
			}
			closeHelper();
		}
		return isSucceed;
	}
	
	/**
	 * Returns 0 on success or -1 if the write failed. If the first attempt throws, the same write
	 * is tried once more. An exception on that second try is logged and returns -1.
	 */
	private synchronized int persistUser(UserInfo user) {
		int rowCount = 0;
		// a successful upsert is done; otherwise the write is tried once more
		if (upsertUser(user)) {
			return rowCount;
		}
		
		// The second attempt repeats the upsert but turns every failure into -1. That covers an
		// exception, an update that touched anything other than exactly one row (for example two
		// rows sharing a userid, which the current table allows), or an insert that returned -1.
		SQLiteDatabase mDatabase = null;
		Cursor cursor = null;
		String userId = user.getUserId();

		final String whereString = allColumns[0] + "=?";
		final String[] whereArgs = { String.valueOf(userId) };
		try {
			openHelper();
			mDatabase = dbHelper.getWritableDatabase();
			mDatabase.beginTransaction();
			cursor = mDatabase.query("dk_user", null, whereString, whereArgs, null,
					null, null);
			if (cursor != null && cursor.getCount() > 0) {
				ContentValues values = new ContentValues();
				if (user.getUserName() != null) {
					values.put(allColumns[1], user.getUserName());
				}
				if (user.getSessionId() != null) {
					values.put(allColumns[2], user.getSessionId());
				}
				if (user.getPhoneNumber() != null) {
					values.put(allColumns[3], user.getPhoneNumber());
				}
				if (user.getRemainKuBi() != null) {
					values.put(allColumns[4], user.getRemainKuBi());
				}
				if (user.getRegistType() != 0) {
					values.put(allColumns[5], user.getRegistType());
				}
				if (user.getLogoutTime() != null) {
					values.put(
							allColumns[6],
							user.getLogoutTime() != null ? user.getLogoutTime()
									.getTime() : 0);
				}
				if (user.getUserState() != 0) {
					values.put(allColumns[7], user.getUserState());
				}
				if (user.getLoginType() != 0) {
					values.put(allColumns[8], user.getLoginType());
				}
				if (user.getExpireTime() != null) {
					values.put(allColumns[12], user.getExpireTime().getTime());
				}
				if (mDatabase.update("dk_user", values, whereString, whereArgs) != 1) {
					rowCount = -1;
				}
			} else {
				// do insert operation
				final String insertSql = "INSERT INTO dk_user (userid, "
						+ "username, sessionid, phonenumber, kubi, registtype, "
						+ "logouttime, userstate, logintype, loginmarktime) VALUES "
						+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				SQLiteStatement statement = mDatabase
						.compileStatement(insertSql);
				SqlBinder.bindNullableString(statement, 1, user.getUserId());
				SqlBinder.bindNullableString(statement, 2, user.getUserName());
				SqlBinder.bindNullableString(statement, 3, user.getSessionId());
				SqlBinder
						.bindNullableString(statement, 4, user.getPhoneNumber());
				SqlBinder
						.bindNullableString(statement, 5, user.getRemainKuBi());
				SqlBinder.bindLong(statement, 6, user.getRegistType());
				SqlBinder
						.bindLong(
								statement,
								7,
								user.getLogoutTime() != null ? user
										.getLogoutTime().getTime() : 0);
				SqlBinder.bindLong(statement, 8, user.getUserState());
				SqlBinder.bindLong(statement, 9, user.getLoginType());
				SqlBinder
						.bindLong(
								statement,
								10,
								user.getExpireTime() != null ? user
										.getExpireTime().getTime() : 0);
				long count = statement.executeInsert();
				if (count == -1) {
					rowCount = -1;
				}
			}
			mDatabase.setTransactionSuccessful();
		} catch (Exception ex) {
			rowCount = -1;
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (mDatabase != null) {
				mDatabase.endTransaction();
				mDatabase.close();
			}
			closeHelper();
		}
		return rowCount;
	}

	@Override
	public synchronized int saveUser(UserInfo user) {
		return persistUser(user);
	}
	
	/**
	 * Applies the same upsert rules as upsertUser, but on a database owned by the caller. It opens
	 * no helper and never closes db; it ends only its own nested transaction. Exceptions are
	 * printed and not rethrown, so the result is 0 unless an update or insert count has already
	 * set -1.
	 */
	public synchronized int persistUserInDb(UserInfo user, SQLiteDatabase db) {
		int rowCount = 0;
		Cursor cursor = null;
		String userId = user.getUserId();

		final String whereString = allColumns[0] + "=?";
		final String[] whereArgs = { String.valueOf(userId) };
		try {
			db.beginTransaction();
			cursor = db.query("dk_user", null, whereString, whereArgs, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				ContentValues values = new ContentValues();
				if (user.getUserName() != null) {
					values.put(allColumns[1], user.getUserName());
				}
				if (user.getSessionId() != null) {
					values.put(allColumns[2], user.getSessionId());
				}
				if (user.getPhoneNumber() != null) {
					values.put(allColumns[3], user.getPhoneNumber());
				}
				if (user.getRemainKuBi() != null) {
					values.put(allColumns[4], user.getRemainKuBi());
				}
				if (user.getRegistType() != 0) {
					values.put(allColumns[5], user.getRegistType());
				}
				if (user.getLogoutTime() != null) {
					values.put(allColumns[6], user.getLogoutTime() != null ? user.getLogoutTime().getTime() : 0);
				}
				if (user.getUserState() != 0) {
					values.put(allColumns[7], user.getUserState());
				}
				if (user.getLoginType() != 0) {
					values.put(allColumns[8], user.getLoginType());
				}
				if (user.getExpireTime() != null) {
					values.put(allColumns[12], user.getExpireTime().getTime());
				}
				if (db.update("dk_user", values, whereString, whereArgs) != 1) {
					rowCount = -1;
				}
			} else {
				// do insert operation
				final String insertSql = "INSERT INTO dk_user (userid, "
						+ "username, sessionid, phonenumber, kubi, registtype, "
						+ "logouttime, userstate, logintype, loginmarktime) VALUES "
						+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				SQLiteStatement statement = db.compileStatement(insertSql);
				SqlBinder.bindNullableString(statement, 1, user.getUserId());
				SqlBinder.bindNullableString(statement, 2, user.getUserName());
				SqlBinder.bindNullableString(statement, 3, user.getSessionId());
				SqlBinder.bindNullableString(statement, 4, user.getPhoneNumber());
				SqlBinder.bindNullableString(statement, 5, user.getRemainKuBi());
				SqlBinder.bindLong(statement, 6, user.getRegistType());
				SqlBinder.bindLong(statement, 7, user.getLogoutTime() != null ? user.getLogoutTime().getTime() : 0);
				SqlBinder.bindLong(statement, 8, user.getUserState());
				SqlBinder.bindLong(statement, 9, user.getLoginType());
				SqlBinder.bindLong(statement, 10, user.getExpireTime() != null ? user.getExpireTime().getTime() : 0);
				long count = statement.executeInsert();
				if (count == -1) {
					rowCount = -1;
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
		return rowCount;
	}

	@Override
	public synchronized int deleteUser(String userId) {
		int affectedRows = -1;
		SQLiteDatabase database = null;
		final StringBuilder clause = new StringBuilder();
		clause.append("userid").append(" = ").append("?");
		String sqlWhereClause = clause.toString();
		try {
			openHelper();
			database = dbHelper.getWritableDatabase();
			// Returns the number of rows removed, which is 0 when no row matches. Failures are
			// rethrown as SQLiteException.
			affectedRows = database.delete("dk_user", sqlWhereClause,
					new String[] { String.valueOf(userId) });
		} catch (Exception ex) {
			throw new SQLiteException(ex.toString());
		} finally {
			if (database != null) {
				database.close();
			}
			closeHelper();
		}
		return affectedRows;
	}

	@Override
	public synchronized List<DkBaseUserInfo> listLoggedInUsers() {
		List<DkBaseUserInfo> loggedInUsers = new ArrayList<DkBaseUserInfo>();
		SQLiteDatabase dbReader = null;
		Cursor cursor = null;

		// A row counts as logged in only when its logintype is 1; userstate is not checked.
		final String condi = "logintype=1";
		try {
			openHelper();
			dbReader = dbHelper.getReadableDatabase();
			cursor = dbReader.query("dk_user", briefColumns, condi, null, null,
					null, "loginmarktime DESC");
			// When no row matches, the method returns the empty list, never null.
			if (cursor == null || cursor.getCount() == 0)
				return loggedInUsers;
			cursor.moveToFirst();
			// Walks every row, newest loginmarktime first, and builds the same three-field entries
			// as cursorToBaseUserInfo.
			while (cursor.isAfterLast() == false) {
				final DkBaseUserInfo item = new DkBaseUserInfo();
				item.setUid(cursor.getString(cursor.getColumnIndex("userid")));
				item.setUserName(cursor
						.getString(cursor.getColumnIndex("username")));
				item.setSessionId(cursor.getString(cursor
						.getColumnIndex("sessionid")));
				loggedInUsers.add(item);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			throw new SQLiteException(e.toString());
		} finally {
			if (dbReader != null) {
				dbReader.close();
			}
			if (cursor != null) {
				cursor.close();
			}
			closeHelper();
		}
		return loggedInUsers;
	}

	@Override
	public synchronized void expireLoggedInUsers() {
		SQLiteDatabase database = null;
		try {
			openHelper();
			database = dbHelper.getWritableDatabase();
			database.beginTransaction();
			final ContentValues values = new ContentValues();
			// Moves every row in state 2 to state 3 in one update. Failures are printed, not
			// thrown, and the transaction is rolled back so no row changes.
			values.put(allColumns[7], 3);
			final String whereClause = allColumns[7] + "=" + "2";
			database.update("dk_user", values, whereClause, null); // WHERE userstate=2
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.endTransaction();
				database.close();
			}
			closeHelper();
		}
	}
}
