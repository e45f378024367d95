/*
 * Accumulates a WHERE text and its bound arguments for one class's table; subclasses render the
 * full statement around where(). Conditions are joined only by explicit and() or or() calls
 * between them.
 */
package cn.quanelia.base.ormlite.stmt;

import cn.quanelia.base.ormlite.TableInfo;
import cn.quanelia.base.ormlite.dao.DBTransforFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * A WHERE clause built in the order called: eq(...).and().eq(...), without parentheses. The values
 * are bound as arguments (getWhereArgs).
 */
public abstract class StmtBuilder {

	protected TableInfo tableInfo;
	protected StringBuilder whereBuffer = new StringBuilder();
	protected List<String> whereArgs = new ArrayList<String>();

	public StmtBuilder(Class<?> clazz) {
		this.tableInfo = TableInfo.get(clazz);
	}

	public StmtBuilder eq(String column, Object value) {
		// A null value becomes IS NULL with no argument, keeping placeholders and arguments in
		// step.
		if (value == null) {
			appendWhereStr(column + " IS NULL");
		} else {
			// Example: eq("name", "a").and().eq("done", true) gives name = ? AND done = ? with the
			// arguments a and 1.
			appendWhereStr(column + " = ?");
			whereArgs.add(DBTransforFactory.getArgValue(value));
		}
		return this;
	}

	public StmtBuilder and() {
		appendWhereStr(" AND ");
		return this;
	}

	public StmtBuilder or() {
		appendWhereStr(" OR ");
		return this;
	}

	protected void appendWhereStr(String condition) {
		whereBuffer.append(condition);
	}

	/**
	 * The condition, or null when there is none.
	 */
	public String getWhereStr() {
		// null rather than "" so that SQLiteDatabase update and delete see no condition at all.
		return whereBuffer.length() == 0 ? null : whereBuffer.toString();
	}

	public String[] getWhereArgs() {
		return whereArgs.toArray(new String[whereArgs.size()]);
	}

	protected String where() {
		return whereBuffer.length() == 0 ? "" : " WHERE " + whereBuffer;
	}

	public abstract String getSql();
}
