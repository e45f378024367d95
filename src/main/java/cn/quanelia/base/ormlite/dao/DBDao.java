/*
 * Maps objects of one ZWDatabaseBo class to rows through its cached TableInfo. Writes turn the
 * object into ContentValues via DBTransforFactory, updates and deletes take a builder's WHERE text
 * and bound arguments, and queries rebuild objects by matching cursor columns to field names. Each
 * call gets the database from the helper's getWritableDatabase.
 */
package cn.quanelia.base.ormlite.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.quanelia.base.ZWDatabaseBo;
import cn.quanelia.base.ormlite.TableInfo;
import cn.quanelia.base.ormlite.stmt.DeleteBuider;
import cn.quanelia.base.ormlite.stmt.QueryBuilder;
import cn.quanelia.base.ormlite.stmt.UpdateBuider;
import cn.quanelia.base.util.ZWLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the objects of one class in its table, on the helper's shared database.
 */
public class DBDao<T extends ZWDatabaseBo> {

	private final SQLiteOpenHelper helper;
	private final Class<T> clazz;
	private final TableInfo tableInfo;

	public DBDao(SQLiteOpenHelper helper, Class<T> clazz) {
		this.helper = helper;
		this.clazz = clazz;
		this.tableInfo = TableInfo.get(clazz);
	}

	public QueryBuilder<T> queryBuilder() {
		return new QueryBuilder<T>(clazz);
	}

	public UpdateBuider<T> updateBuider() {
		return new UpdateBuider<T>(clazz);
	}

	public DeleteBuider<T> deleteBuider() {
		return new DeleteBuider<T>(clazz);
	}

	private SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	/**
	 * Null fields are left out of the values, so an insert gives those columns their DEFAULT or
	 * NULL, and a replace does the same in the new row.
	 */
	private ContentValues values(T obj) {
		ContentValues cvs = new ContentValues();
		for (int i = 0; i < tableInfo.allField.size(); i++) {
			try {
				Object value = tableInfo.allField.get(i).get(obj);
				// DBTransforFactory.putValue decides the stored type for each non-null value.
				if (value != null)
					DBTransforFactory.putValue(cvs, tableInfo.allColumnNames.get(i), value);
			} catch (IllegalAccessException e) {
				// An unreadable field is logged and skipped; the other fields are still written.
				ZWLogger.e(this, "读取字段失败:" + tableInfo.allField.get(i).getName(), e);
			}
		}
		return cvs;
	}

	/**
	 * The new row id, -1 when the insert failed (e.g. the id exists).
	 */
	public long insertObj(T obj) {
		return db().insert(tableInfo.tableName, null, values(obj));
	}

	/**
	 * Inserts or replaces the row with the same key.
	 */
	public long replaceObj(T obj) {
		// A clash on the primary key or a UNIQUE column deletes the old row and inserts the new
		// one, so columns that are null in obj lose their old values.
		return db().replace(tableInfo.tableName, null, values(obj));
	}

	public int updateObj(UpdateBuider<T> builder) {
		// builder.cvs holds the columns to set; with none, 0 is returned without touching the
		// database.
		if (builder.cvs.size() == 0)
			return 0;
		// A builder without conditions passes a null WHERE, which updates every row.
		return db().update(tableInfo.tableName, builder.cvs, builder.getWhereStr(), builder.getWhereArgs());
	}

	public int deleteObjs(DeleteBuider<T> builder) {
		// A builder without conditions passes a null WHERE, which deletes every row.
		return db().delete(tableInfo.tableName, builder.getWhereStr(), builder.getWhereArgs());
	}

	public List<T> queryJoinObjs(QueryBuilder<T> builder) {
		// Uses the builder's full SELECT, with ordering and paging, and its arguments in the order
		// eq added them.
		return query(builder.getSql(), builder.getWhereArgs());
	}

	/**
	 * Raw SQL without arguments; any values must be written into the text.
	 */
	public List<T> queryObjs(String sql) {
		return query(sql, null);
	}

	public int queryCount(QueryBuilder<T> builder) {
		Cursor cursor = db().rawQuery(builder.getCountSql(), builder.getWhereArgs());
		try {
			// An empty result gives 0.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	private List<T> query(String sql, String[] args) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = db().rawQuery(sql, args);
		try {
			// The class needs a no-argument constructor, which may be private; without one the
			// error is logged and an empty list returned.
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				T obj = constructor.newInstance();
				for (int i = 0; i < tableInfo.allField.size(); i++) {
					// Columns are found by name, so a SELECT that omits some columns leaves those
					// fields at their constructed values.
					int index = cursor.getColumnIndex(tableInfo.allColumnNames.get(i));
					if (index >= 0) {
						Field field = tableInfo.allField.get(i);
						DBTransforFactory.setField(obj, field, cursor, index);
					}
				}
				list.add(obj);
			}
		} catch (Exception e) {
			// Any failure while reading ends the loop; the objects built so far are returned after
			// the error is logged.
			ZWLogger.e(this, "查询失败:" + sql, e);
		} finally {
			cursor.close();
		}
		return list;
	}
}
