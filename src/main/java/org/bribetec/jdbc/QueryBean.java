/*
 * Wraps one JDBC connection with autocommit off, so writes through execSql, insert and execBatch
 * stay pending until submit commits them or rollback undoes them; endQuery closes the connection.
 * Every read goes through query(sql, param, handler). It builds a key and hands ThreadCacheManager
 * a callback that runs queryNoCache, which prepares the statement, binds values with setParam and
 * keeps each non-null value the handler returns per row. The map, paging and count methods are
 * layers over that path, and getResultPage joins a count and one page into a ResultPage.
 */
package org.bribetec.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.bribetec.cache.ICallBack;
import org.bribetec.cache.ThreadCacheManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryBean {

	private static Logger logger = LoggerFactory.getLogger(QueryBean.class);

	/**
	 * Shared by every method; endQuery closes it and sets it to null.
	 */
	protected Connection conn;

	/**
	 * Picks the paging path: MYSQL appends a limit clause, any other value skips rows in Java.
	 */
	protected DbType type;

	private QueryBean() {
	}

	public QueryBean(DbType type, String dbDriver, String dbURL, String dbUser, String dbPass) throws Exception {
		this.type = type;
		// Loading the driver class lets it register with DriverManager before getConnection looks
		// for it.
		Class.forName(dbDriver);
		conn = DriverManager.getConnection(dbURL, dbUser, dbPass);
		// With autocommit off, changes are held until submit or rollback.
		this.conn.setAutoCommit(false);
	}

	public QueryBean(DbType type, Connection conn) throws Exception {
		this.conn = conn;
		this.conn.setAutoCommit(false);
		this.type = type;
	}

	public void setAutoCommit(boolean flag) throws Exception {
		// With autocommit on, submit and rollback do nothing, since both check getAutoCommit
		// first.
		conn.setAutoCommit(flag);
	}

	/**
	 * 提交事务.
	 *
	 */
	public void submit() throws Exception {
		// Commits only when the connection exists, is open and is in manual commit mode.
		if (conn != null && !conn.isClosed() && !conn.getAutoCommit()) {
			conn.commit();
		}
	}

	/**
	 * 事务回滚.
	 *
	 */
	public void rollback() {
		// Any failure, including a null connection after endQuery, is logged, not thrown, so this
		// can run inside a catch block without replacing the first error.
		try {
			if (!conn.getAutoCommit()) {
				conn.rollback();
			}
		} catch (Exception e) {
			logger.error("提交失败{}", e);
		}
	}

	/**
	 * 执行SQL语句.
	 *
	 * @param sql
	 * @param param
	 * @return int
	 * @throws Exception
	 */
	public int execSql(String sql, Object... param) throws Exception {
		// Returns the driver's update count; the statement is closed even when executeUpdate
		// throws.
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement(sql);
			logger.debug("执行SQL语句{}相关参数{}", sql, param);
			setParam(stmt, param);
			return stmt.executeUpdate();
		} finally {
			clearRS(stmt, null);
		}
	}

	public Object insert(String sql, Object... param) throws Exception {
		PreparedStatement stmt = null;
		try {
			// Returns the first column of the first generated-key row, or null when the driver
			// reports no key row.
			stmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			logger.debug("执行SQL语句{}相关参数{}", sql, param);
			setParam(stmt, param);
			stmt.executeUpdate();
			ResultSet rs = stmt.getGeneratedKeys();
			if (!rs.next()) {
				return null;
			}
			return rs.getObject(1);
		} finally {
			clearRS(stmt, null);
		}
	}

	/**
	 * 用于循环查询.
	 *
	 * @param sql
	 * @param param
	 * @param handler
	 * @return List<?>
	 * @throws Exception
	 */
	public List<?> query(final String sql, final Object[] param, final JdbcCallback handler) throws Exception {
		// The key joins the SQL, each parameter's toString and the handler's serial with no
		// separators, e.g. 'select * from u where id=?', {5} and serial 'X' give 'select * from u
		// where id=?5X'; handler must not be null.
		StringBuffer name = new StringBuffer(sql);
		if (param != null && param.length > 0) {
			for (Object object : param) {
				name.append(object);
			}
		}
		name.append(handler.getSerialNo());
		return ThreadCacheManager.get(name.toString(), new ICallBack<List<?>>(){
			public List<?> exec() throws Exception {
				return queryNoCache(sql, param, handler);
			}
		});
	}

	private List<?> queryNoCache(String sql, Object[] param, JdbcCallback handler) throws Exception {
		PreparedStatement stmt = null;
		ResultSet result = null;
		try {
			List<Object> resultList = new ArrayList<Object>();
			stmt = conn.prepareStatement(sql);
			logger.debug("执行SQL语句{}相关参数{}", sql, param);
			setParam(stmt, param);
			result = stmt.executeQuery();
			// Rows for which the handler returns null are dropped, which is how the paging and
			// grouping handlers skip or consume rows.
			while (result.next()) {
				Object o = handler.processRow(result);
				if (o != null) {
					resultList.add(o);
				}
			}
			return resultList;
		} finally {
			clearRS(stmt, result);
		}
	}

	/**
	 * 返回Map<String, Object>的列表
	 * 
	 * @param lsSql
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public List<Map<String, Object>> query(String lsSql, Object... param) throws Exception {
		// The fixed serial keeps these map lists under a different key from other handlers run on
		// the same SQL.
		return (List<Map<String, Object>>) query(lsSql, param, new JdbcCallback() {
			ResultSetMetaData rsmd = null;

			public Object processRow(ResultSet rs) throws Exception {
				rsmd = rs.getMetaData();
				Map<String, Object> map = new HashMap<String, Object>();
				for (int col = 1; col <= rsmd.getColumnCount(); col++) {
					int type = rsmd.getColumnType(col);
					// Date, time and timestamp columns keep their driver objects; all other
					// columns are read as String, so numbers come back as text and SQL NULL as
					// null.
					if (type == java.sql.Types.DATE || type == java.sql.Types.TIME || type == java.sql.Types.TIMESTAMP) {
						map.put(rsmd.getColumnLabel(col), rs.getObject(col));
					} else {
						map.put(rsmd.getColumnLabel(col), rs.getString(col));
					}
				}
				return map;
			}

			@Override
			public String getSerialNo() {
				return "List<Map<String, Object>>";
			}
		});
	}

	public Map<Object, List<Map<String, Object>>> queryByGroup(String sql, final String groupby, Object... param) throws Exception {
		// Groups by the value under the groupby label, e.g. rows with dept A, B, A give {A: [row1,
		// row3], B: [row2]}; a missing label groups under the null key.
		final Map<Object, List<Map<String, Object>>> ret = new HashMap<Object, List<Map<String, Object>>>();
		// 结果在回调中分组，不走线程缓存
		queryNoCache(sql, param, new JdbcCallback() {
			ResultSetMetaData rsmd = null;

			public Object processRow(ResultSet rs) throws Exception {
				rsmd = rs.getMetaData();
				Map<String, Object> map = new HashMap<String, Object>();
				for (int col = 1; col <= rsmd.getColumnCount(); col++) {
					int type = rsmd.getColumnType(col);
					if (type == java.sql.Types.DATE || type == java.sql.Types.TIME || type == java.sql.Types.TIMESTAMP) {
						map.put(rsmd.getColumnLabel(col), rs.getObject(col));
					} else {
						map.put(rsmd.getColumnLabel(col), rs.getString(col));
					}
				}
				groupByAddMap(ret, groupby, map);
				// Returning null leaves queryNoCache's own list empty, as the row is already in
				// ret.
				return null;
			}

			@Override
			public String getSerialNo() {
				return "Map<Object, List<Map<String, Object>>>";
			}
		});
		return ret;
	}

	/**
	 * 分页查询，结果由handler处理.
	 *
	 * @param lsSql
	 * @param param
	 * @param startRows
	 * @param rows
	 * @param handler
	 * @return
	 * @throws Exception
	 */

	public List<?> find(final String lsSql, Object[] param, final long startRows, final int rows, final JdbcCallback handler) throws Exception {
		if (type == DbType.MYSQL) {
			// startRows is 1-based, e.g. startRows 11 and rows 10 append ' limit 10, 10'; any
			// startRows up to 1 gives offset 0.
			return query(lsSql + " limit " + (startRows <= 1 ? 0 : (startRows - 1)) + ", " + rows, param, handler);
		} else {
			// Reads the whole result and numbers rows from 1, e.g. startRows 11 and rows 10 give
			// endRows 20, so only rows 11 to 20 reach the caller's handler.
			final long endRows = startRows + rows - 1;
			return query(lsSql, param, new JdbcCallback() {
				int i = 0;

				public Object processRow(ResultSet rs) throws Exception {
					i++;
					return i >= startRows && i <= endRows ? handler.processRow(rs) : null;
				}

				@Override
				public String getSerialNo() {
					// Adding the handler's serial, startRows and rows gives each page its own key.
					return "List<Map<String, Object>>22222" + handler.getSerialNo() + startRows + "," + rows;
				}
			});
		}
	}

	/**
	 * 分页查询，返回Map<String, Object>的列表
	 * 
	 * @param lsSql
	 * @param param
	 * @param startRows
	 * @param endRows
	 * @return
	 * @throws Exception
	 */
	public List<Map<String, Object>> query(final String lsSql, Object[] param, final int startRows, final int endRows) throws Exception {
		if (type == DbType.MYSQL) {
			// The inclusive range becomes offset and count, e.g. rows 21 to 30 give ' limit 20,
			// 10'.
			return query(lsSql + " limit " + (startRows <= 1 ? 0 : (startRows - 1)) + ", " + (endRows - startRows + 1), param);
		} else {
			return (List<Map<String, Object>>) query(lsSql, param, new JdbcCallback() {
				ResultSetMetaData rsmd = null;
				int i = 0;

				@Override
				public Object processRow(ResultSet rs) throws Exception {
					i++;
					if (i >= startRows && i <= endRows) {
						rsmd = rs.getMetaData();
						Map<String, Object> map = new HashMap<String, Object>();
						for (int col = 1; col <= rsmd.getColumnCount(); col++) {
							int type = rsmd.getColumnType(col);
							if (type == java.sql.Types.DATE || type == java.sql.Types.TIME || type == java.sql.Types.TIMESTAMP) {
								map.put(rsmd.getColumnLabel(col), rs.getObject(col));
							} else {
								map.put(rsmd.getColumnLabel(col), rs.getString(col));
							}
						}
						return map;
					} else {
						return null;
					}
				}

				@Override
				public String getSerialNo() {
					return "List<Map<String, Object>>11111" + startRows + "," + endRows;
				}
			});

		}
	}

	public Map<String, Object> getMap(String lsSql, Object... param) throws Exception {
		// Asks only for row 1 (' limit 0, 1' on MySQL); null when nothing matches.
		List<Map<String, Object>> tmp = query(lsSql, param, 1, 1);
		return tmp.size() > 0 ? tmp.get(0) : null;
	}

	public ResultPage<?> getResultPage(String sql, Object[] param, int page, int pageRows) throws Exception {
		// Values below 1 are raised to 1 so the row range never has zero or negative size.
		if (page < 1) {
			page = 1;
		}
		if (pageRows < 1) {
			pageRows = 1;
		}
		int rows = getCount(sql, param);
		// Page 3 at 10 rows asks for rows 21 to 30; a zero count skips the query and leaves a null
		// list.
		return new ResultPage<Map<String, Object>>(rows > 0 ? query(sql, param, (page - 1) * pageRows + 1, page * pageRows) : null, rows, page, pageRows);
	}

	/**
	 * 取得指定的SQL查询的行数.
	 *
	 * @param sql
	 * @param param
	 * @return int
	 * @throws Exception
	 */
	public int getCount(String sql, Object... param) throws Exception {
		Map<String, Object> tmp = getMap(getCountSQL(sql), param);
		// The count comes back as text from the map conversion and is parsed; no row gives 0.
		return tmp == null ? 0 : new Integer(tmp.get(COUNT_NAME).toString());
	}

	/**
	 * 返回分页对象
	 */
	public ResultPage<?> getPageData(String sql, Object[] param, int start, int limit) throws Exception {
		// Turns a row offset into a page, e.g. start 20 and limit 10 give page 3; limit must not
		// be 0.
		return getResultPage(sql, param, start / limit + 1, limit);
	}

	/**
	 * 批量提交.
	 *
	 * @param piSql
	 * @param piData
	 * @throws Exception
	 */
	public void execBatch(String piSql, List<Object[]> piData) throws Exception {
		PreparedStatement stmt = conn.prepareStatement(piSql);
		try {
			// Every row is bound and queued, then sent in one executeBatch; nothing is committed
			// here.
			for (int i = 0; i < piData.size(); i++) {
				setParam(stmt, piData.get(i));
				stmt.addBatch();
			}
			stmt.executeBatch();
		} finally {
			clearRS(stmt, null);
		}
	}

	/**
	 * 关闭Connection.
	 */
	public final void endQuery() {
		try {
			// Nulling conn makes a second call do nothing.
			if (conn != null) {
				conn.close();
				conn = null;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * 宏脚本，脚本中可通过qb访问当前对象.
	 * 
	 * @param script
	 * @return
	 * @throws Exception
	 */
	public Object scriptMacro(String script) throws Exception {
		ScriptEngineManager manager = new ScriptEngineManager();
		// Needs a JavaScript engine on the runtime, as getEngineByName returns null when none
		// matches; the script uses this object as qb, sharing its connection and transaction.
		ScriptEngine engine = manager.getEngineByName("js");
		engine.put("qb", this);
		return engine.eval(script);
	}

	/**
	 * 取得指定的表的主键.<br>
	 *
	 * @param table
	 *            表名
	 * @return List 指定表的主键
	 * @throws Exception
	 */
	public List<String> getPrimaryKey(String table) throws Exception {
		List<String> ret = new ArrayList<String>();
		DatabaseMetaData dbmd = conn.getMetaData();
		// Null catalog and schema leave the lookup to the table name alone.
		ResultSet result = dbmd.getPrimaryKeys(null, null, table);
		while (result.next()) {
			ret.add(result.getString("COLUMN_NAME"));
		}
		result.close();
		return ret;
	}

	/**
	 * 判断指定的ResultSet里是否存在指定的列.
	 *
	 * @param rs
	 * @param column
	 * @return boolean
	 * @throws SQLException
	 */
	public boolean isExists(ResultSet rs, String column) throws SQLException {
		ResultSetMetaData rsd = rs.getMetaData();
		int j = rsd.getColumnCount();
		for (int i = 1; i <= j; i++) {
			// Labels are compared case-sensitively.
			if (rsd.getColumnLabel(i).equals(column)) {
				return true;
			}
		}
		return false;
	}

	private void clearRS(PreparedStatement stmt, ResultSet rs) {
		// Closes the result set before its statement and prints close failures rather than
		// throwing, so they cannot replace an exception leaving a finally block.
		try {
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final String COUNT_NAME = "COUNT";

	private String getCountSQL(String sql) {
		// An ' order ' after the first ' from' is cut with all that follows, e.g. 'select a from t
		// where x=1 order by a' becomes 'select a from t where x=1'.
		if (sql.toLowerCase().lastIndexOf(" order ") > sql.toLowerCase().indexOf(" from")) {
			sql = sql.substring(0, sql.toLowerCase().lastIndexOf(" order "));
		}
		String lower = sql.toLowerCase();
		// 分组、去重或查询列中有子查询时，统计整个查询的行数
		if (lower.matches("(?s)\\s*select\\s+distinct\\s.*|.*\\sgroup\\s+by\\s.*")
				|| lower.substring(0, lower.indexOf(" from")).indexOf("select", 6) > 0) {
			// E.g. 'select distinct a from t' becomes 'select count(*) as COUNT from (select
			// distinct a from t) t'.
			return "select count(*) as " + COUNT_NAME + " from (" + sql + ") t";
		}
		// E.g. 'select a, b from t where x=1' becomes 'select count(*) as COUNT from t where x=1';
		// sql must contain ' from'.
		return "select count(*) as " + COUNT_NAME + " " + sql.substring(lower.indexOf(" from"), sql.length());
	}

	private void setParam(PreparedStatement stmt, Object... param) throws Exception {
		if (param != null) {
			// Positions are 1-based, hence i + 1; Dates bind as Timestamp, Booleans as 1 or 0,
			// null as a null string, other objects as trimmed toString.
			for (int i = 0; i < param.length; i++) {
				if (param[i] instanceof Date) {
					stmt.setTimestamp(i + 1, new Timestamp(((Date) param[i]).getTime()));
				} else if (param[i] instanceof Integer) {
					stmt.setInt(i + 1, (Integer) param[i]);
				} else if (param[i] instanceof Long) {
					stmt.setLong(i + 1, (Long) param[i]);
				} else if (param[i] instanceof Double) {
					stmt.setDouble(i + 1, (Double) param[i]);
				} else if (param[i] instanceof Boolean) {
					stmt.setInt(i + 1, (Boolean) param[i] ? 1 : 0);
				} else if (param[i] == null) {
					stmt.setString(i + 1, null);
				} else {
					stmt.setString(i + 1, param[i].toString().trim());
				}
			}
		}
	}

	private void groupByAddMap(Map<Object, List<Map<String, Object>>> map, String group, Map<String, Object> data) {
		Object key = data.get(group);
		if (map.containsKey(key)) {
			map.get(key).add(data);
		} else {
			List<Map<String, Object>> t = new ArrayList<Map<String, Object>>();
			t.add(data);
			map.put(key, t);
		}
	}
}
