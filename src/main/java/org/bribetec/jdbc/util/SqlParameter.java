/*
 * Immutable pair of an SQL string with ? placeholders and its ordered parameter list.
 */
package org.bribetec.jdbc.util;

import java.util.List;

/**
 * 带?占位符的SQL语句及其参数
 */
public class SqlParameter {
	private String sql;
	private List<Object> paramList;

	public SqlParameter(String sql, List<Object> paramList) {
		this.sql = sql;
		this.paramList = paramList;
	}

	public String getSql() {
		return sql;
	}

	public List<Object> getParamList() {
		return paramList;
	}

	@Override
	public String toString() {
		// Debug form such as "select * from t where id=?:[5]".
		return sql + ":" + paramList;
	}
}
