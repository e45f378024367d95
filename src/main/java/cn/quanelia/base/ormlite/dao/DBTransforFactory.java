/*
 * Converts values in both directions: to SQL literals, bound argument strings and ContentValues
 * for writing, and from cursor columns back into fields for reading.
 */
package cn.quanelia.base.ormlite.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;

/**
 * Conversions between field values and column values: flags are stored as 1/0.
 */
public final class DBTransforFactory {

	private DBTransforFactory() {
	}

	/**
	 * The value as an SQL literal: strings (and other objects) quoted, flags 1/0, numbers as they
	 * are; null stays null.
	 */
	public static Object getColumnValue(Object v) {
		// Examples: 5 stays 5, true becomes 1, it's becomes 'it''s', and null stays null.
		if (v == null || v instanceof Number)
			return v;
		if (v instanceof Boolean)
			return ((Boolean) v) ? 1 : 0;
		return "'" + String.valueOf(v).replace("'", "''") + "'";
	}

	public static boolean isFieldNullValue(Object v) {
		return v == null;
	}

	/**
	 * The value as a bound SQL argument.
	 */
	public static String getArgValue(Object v) {
		Object value = getColumnValue(v);
		// Strings and other quoted values are returned unquoted, since bound arguments need no
		// quoting: "a" gives a and true gives 1.
		return value instanceof String ? String.valueOf(v) : String.valueOf(value);
	}

	public static void putValue(ContentValues cvs, String column, Object v) {
		Object value = getColumnValue(v);
		// Quoted values are stored as their plain text; a Boolean arrives here as Integer 1 or 0.
		if (value == null)
			cvs.putNull(column);
		else if (value instanceof String)
			cvs.put(column, String.valueOf(v));
		else if (value instanceof Integer)
			cvs.put(column, (Integer) value);
		else if (value instanceof Long)
			cvs.put(column, (Long) value);
		else
			cvs.put(column, ((Number) value).longValue());
	}

	/**
	 * Sets the field from the cursor's column.
	 */
	public static void setField(Object obj, Field field, Cursor cursor, int index) throws IllegalAccessException {
		// Only String, int, long and boolean fields and their wrappers are set; fields of any
		// other type keep their constructed values.
		Class<?> t = field.getType();
		// A NULL column leaves a primitive field untouched (0 or false after construction) and
		// sets any other field to null.
		if (cursor.isNull(index)) {
			if (!t.isPrimitive())
				field.set(obj, null);
		} else if (t == String.class)
			field.set(obj, cursor.getString(index));
		else if (t == int.class || t == Integer.class)
			field.set(obj, cursor.getInt(index));
		else if (t == long.class || t == Long.class)
			field.set(obj, cursor.getLong(index));
		else if (t == boolean.class || t == Boolean.class)
			field.set(obj, cursor.getInt(index) != 0);
	}
}
