package cn.quanelia.base.ormlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.quanelia.base.ZWDatabaseBo;
import cn.quanelia.base.ormlite.dao.DBDao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The database of the classes loadDatabaseClazz names: a table each, created when missing; an
 * upgrade adds the columns a table lacks.
 */
public abstract class ZWDBHelper extends SQLiteOpenHelper {

	private final Map<Class<?>, DBDao<?>> daos = new HashMap<Class<?>, DBDao<?>>();

	public ZWDBHelper(Context ctx) {
		this(ctx, ctx.getPackageName() + ".db", 1);
	}

	public ZWDBHelper(Context ctx, String dbName, int version) {
		super(ctx, dbName, null, version);
	}

	public abstract Class<? extends ZWDatabaseBo>[] loadDatabaseClazz();

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<? extends ZWDatabaseBo> clazz : loadDatabaseClazz())
			db.execSQL(TableInfo.get(clazz).getCreateSql());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
		for (Class<? extends ZWDatabaseBo> clazz : loadDatabaseClazz()) {
			TableInfo info = TableInfo.get(clazz);
			Set<String> columns = new HashSet<String>();
			Cursor cursor = db.rawQuery("PRAGMA table_info(" + info.tableName + ")", null);
			while (cursor.moveToNext())
				columns.add(cursor.getString(cursor.getColumnIndex("name")).toLowerCase());
			cursor.close();
			for (int i = 0; i < info.allColumnNames.size(); i++) {
				if (!columns.contains(info.allColumnNames.get(i).toLowerCase()) && info.allField.get(i) != info.idField)
					db.execSQL("ALTER TABLE " + info.tableName + " ADD COLUMN " + info.getColumnDefinition(i).replace(" UNIQUE", ""));
			}
		}
	}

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
		SQLiteDatabase shared = getWritableDatabase();
		if (!readOnly)
			return shared;
		return SQLiteDatabase.openDatabase(shared.getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}
}
