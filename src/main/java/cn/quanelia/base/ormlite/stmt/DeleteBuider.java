/*
 * Builds a DELETE for one class's table; DBDao.deleteObjs uses only its WHERE text and arguments.
 */
package cn.quanelia.base.ormlite.stmt;

import cn.quanelia.base.ZWDatabaseBo;

public class DeleteBuider<T extends ZWDatabaseBo> extends StmtBuilder {

	public DeleteBuider(Class<T> clazz) {
		super(clazz);
	}

	@Override
	public String getSql() {
		return "DELETE FROM " + tableInfo.tableName + where();
	}
}
