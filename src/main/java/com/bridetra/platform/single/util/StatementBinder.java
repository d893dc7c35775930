package com.bridetra.platform.single.util;

import android.database.sqlite.SQLiteStatement;

/**
 * Binds a value to a compiled statement's placeholder by its type; a null string binds NULL.
 */
public class StatementBinder {

	public static void bind(SQLiteStatement stmt, int index, String value) {
		if (value == null) {
			stmt.bindNull(index);
		} else {
			stmt.bindString(index, value);
		}
	}

	public static void bind(SQLiteStatement stmt, int index, long value) {
		stmt.bindLong(index, value);
	}

	public static void bindString(SQLiteStatement stmt, int index, String value) {
		bind(stmt, index, value);
	}
}
