/*
 * Reflects a ZWDatabaseBo class once into its table name and ordered columns, cached per class,
 * and writes the CREATE TABLE statement from them. DBDao and the statement builders share this
 * cached instance and rely on allField.get(i) matching allColumnNames.get(i).
 */
package cn.quanelia.base.ormlite;

import cn.quanelia.base.annotation.DatabaseField;
import cn.quanelia.base.annotation.DatabaseTable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Table name and columns of a class: its non-static @DatabaseField fields, with allField and
 * allColumnNames in the same order.
 */
public class TableInfo {

	/**
	 * Read and filled only inside the synchronized get; entries stay for the life of the process.
	 */
	private static final Map<Class<?>, TableInfo> cache = new HashMap<Class<?>, TableInfo>();

	public String tableName;
	public final List<Field> allField = new ArrayList<Field>();
	public final List<String> allColumnNames = new ArrayList<String>();

	private TableInfo(Class<?> clazz) {
		DatabaseTable table = clazz.getAnnotation(DatabaseTable.class);
		tableName = table == null || table.tableName().length() == 0 ? clazz.getSimpleName() : table.tableName();
		// Subclass fields come first, then each superclass's, so columns declared in a base class
		// end the list.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				DatabaseField column = field.getAnnotation(DatabaseField.class);
				// Static fields are skipped even when annotated; the column name is the Java field
				// name exactly as written.
				if (column == null || Modifier.isStatic(field.getModifiers()))
					continue;
				field.setAccessible(true);
				allField.add(field);
				allColumnNames.add(field.getName());
			}
		}
	}

	public static synchronized TableInfo get(Class<?> clazz) {
		TableInfo info = cache.get(clazz);
		if (info == null) {
			info = new TableInfo(clazz);
			cache.put(clazz, info);
		}
		return info;
	}

	/**
	 * CREATE TABLE IF NOT EXISTS with a column per field.
	 */
	public String getCreateSql() {
		// Example: String name with unique=true and int age with defaultValue "0" give CREATE
		// TABLE IF NOT EXISTS Person (name TEXT UNIQUE, age INTEGER DEFAULT '0').
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
		for (int i = 0; i < allField.size(); i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(getColumnDefinition(i));
		}
		return sb.append(")").toString();
	}

	public String getColumnDefinition(int index) {
		Field field = allField.get(index);
		DatabaseField column = field.getAnnotation(DatabaseField.class);
		StringBuilder sb = new StringBuilder(allColumnNames.get(index)).append(' ').append(sqlType(field.getType()));
		// id takes precedence: a field marked both id and unique gets only PRIMARY KEY.
		if (column.id())
			sb.append(" PRIMARY KEY");
		else if (column.unique())
			sb.append(" UNIQUE");
		// Single quotes are doubled, so it's is written as 'it''s'.
		if (!"NULL_VALUE".equals(column.defaultValue()))
			sb.append(" DEFAULT '").append(column.defaultValue().replace("'", "''")).append("'");
		return sb.toString();
	}

	private static String sqlType(Class<?> type) {
		// Every type other than String, booleans included, becomes INTEGER, matching the 1/0
		// storage of DBTransforFactory.
		if (type == String.class)
			return "TEXT";
		return "INTEGER";
	}
}
