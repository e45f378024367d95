/*
 * Adds ordering and paging to the shared WHERE builder for DBDao's queries and counts.
 */
package cn.quanelia.base.ormlite.stmt;

import cn.quanelia.base.ZWDatabaseBo;

/**
 * SELECT * with the WHERE clause, the order added, and limitIndex/offsetIndex when not -1.
 */
public class QueryBuilder<T extends ZWDatabaseBo> extends StmtBuilder {

	public int limitIndex = -1;
	public int offsetIndex = -1;

	private final StringBuilder orderBuffer = new StringBuilder();

	public QueryBuilder(Class<T> clazz) {
		super(clazz);
	}

	/**
	 * asc false orders newest (largest) first.
	 */
	public QueryBuilder<T> addOrderByCon(String column, boolean asc) {
		// Each call adds a key in order: ("a", true) then ("b", false) give ORDER BY a ASC, b
		// DESC.
		orderBuffer.append(orderBuffer.length() == 0 ? " ORDER BY " : ", ").append(column).append(asc ? " ASC" : " DESC");
		return this;
	}

	@Override
	public String getSql() {
		return "SELECT * FROM " + tableInfo.tableName + where() + tail();
	}

	public String getCountSql() {
		// Counts ignore ordering and paging.
		return "SELECT COUNT(*) FROM " + tableInfo.tableName + where();
	}

	private String tail() {
		StringBuilder sb = new StringBuilder(orderBuffer);
		// SQLite needs LIMIT before OFFSET, so an offset alone gets LIMIT -1, meaning no limit:
		// offset 20 gives LIMIT -1 OFFSET 20, and limit 10 with offset 20 gives LIMIT 10 OFFSET
		// 20.
		if (limitIndex >= 0 || offsetIndex >= 0)
			sb.append(" LIMIT ").append(limitIndex >= 0 ? limitIndex : -1);
		if (offsetIndex >= 0)
			sb.append(" OFFSET ").append(offsetIndex);
		return sb.toString();
	}
}
