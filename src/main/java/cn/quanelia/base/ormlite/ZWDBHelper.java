/*
 * SQLite helper whose subclass lists the stored classes; the file is named after the package plus
 * .db, at version 1. Tables are created from TableInfo, and one DBDao per class is cached and
 * handed out.
 */
package cn.quanelia.base.ormlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.quanelia.base.ZWDatabaseBo;
import cn.quanelia.base.ormlite.dao.DBDao;

import java.util.HashMap;
import java.util.Map;

/**
 * The database of the classes loadDatabaseClazz names: a table each, created when missing.
 */
public abstract class ZWDBHelper extends SQLiteOpenHelper {

	private final Map<Class<?>, DBDao<?>> daos = new HashMap<Class<?>, DBDao<?>>();

	public ZWDBHelper(Context ctx) {
		super(ctx, ctx.getPackageName() + ".db", null, 1);
	}

	public abstract Class<? extends ZWDatabaseBo>[] loadDatabaseClazz();

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<? extends ZWDatabaseBo> clazz : loadDatabaseClazz())
			db.execSQL(TableInfo.get(clazz).getCreateSql());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Rerunning the CREATE TABLE IF NOT EXISTS statements adds tables for newly listed classes
		// and leaves existing tables and their columns unchanged.
		onCreate(db);
	}

	/**
	 * Synchronized so two threads asking for the same class get the same DBDao.
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T extends ZWDatabaseBo> DBDao<T> getDao(Class<T> clazz) {
		DBDao<T> dao = (DBDao<T>) daos.get(clazz);
		if (dao == null) {
			dao = new DBDao<T>(this, clazz);
			daos.put(clazz, dao);
		}
		return dao;
	}

	/**
	 * readOnly gives a connection of its own, which the caller closes; otherwise the shared one,
	 * which it must not close.
	 */
	public SQLiteDatabase getDatabase(boolean readOnly) {
		// The writable database is opened even for readOnly, so the file and its tables exist
		// before a read-only connection opens the same path.
		SQLiteDatabase shared = getWritableDatabase();
		if (!readOnly)
			return shared;
		return SQLiteDatabase.openDatabase(shared.getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}
}
