package com.bridetra.platform.userstore;

import android.database.sqlite.SQLiteStatement;

/**
 * Utility class for binding values to compiled sql statements
 */
public abstract class SqlBinder {
	/**
	 * Binds the string, or null when the value is null
	 */
	public static void bindNullableString(SQLiteStatement prepareStatement,
			int position, final String value) {
		// A null value is bound as SQL NULL rather than passed on, so callers need no null check
		// of their own.
		if (value != null) {
			prepareStatement.bindString(position, value);
		} else {
			prepareStatement.bindNull(position);
		}
	}

	public static void bindLong(SQLiteStatement compiledStatement, int index,
			long value) {
		compiledStatement.bindLong(index, value);
	}
}
