package com.bridetra.platform.single.util;

import android.database.sqlite.SQLiteStatement;

/**
 * Binds values to a compiled statement's parameters (numbered from 1); a null binds NULL, a
 * number its value, anything else its text.
 */
public class StatementUtil {

	public static void bind(SQLiteStatement statement, int index, Object value) {
		if (value == null) {
			statement.bindNull(index);
		} else if (value instanceof Long || value instanceof Integer) {
			statement.bindLong(index, ((Number) value).longValue());
		} else {
			statement.bindString(index, String.valueOf(value));
		}
	}

	public static void bindString(SQLiteStatement statement, int index, String value) {
		bind(statement, index, value);
	}

	public static void bindInt(SQLiteStatement statement, int index, int value) {
		statement.bindLong(index, value);
	}
}
