/*
 * Runs SQL from templates against the database. Each statement is resolved against the current
 * ActionContext into SQL text plus a parameter list, then run through the inherited getDBean to
 * return a single row, a list of rows or one number.
 */
package org.bribetec.util;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.bribetec.filter.ActionContext;
import org.bribetec.jdbc.BaseService;
import org.bribetec.jdbc.ServiceFactory;
import org.bribetec.jdbc.util.SqlParameter;
import org.bribetec.jdbc.util.SqlUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 在模板中使用sql工具类
 */
public class SqlTools extends BaseService {
	private static Logger logger = LoggerFactory.getLogger(SqlTools.class);

	/** single */
	private static SqlTools instance = ServiceFactory.getInstance(SqlTools.class);

	/**
	 * Returns the single instance made through ServiceFactory when the class loads.
	 */
	public static SqlTools getInstance() {
		return instance;
	}

	/** 执行sql语句的结果 */
	public Map<String, Object> getMap(String sql) {
		try {
			// The statement is processed by SqlUtil.parse and then SqlUtil.parseSql with the same
			// context. A blank result returns null without querying, and any exception is logged
			// and also yields null.
			SqlParameter sp = SqlUtil.parseSql(SqlUtil.parse(sql, ActionContext.getContext()), ActionContext.getContext());
			if (StringUtils.isBlank(sp.getSql())) {// 当sql语句为空时，返回
				return null;
			}
			return getDBean().getMap(sp.getSql(), sp.getParamList().toArray());
		} catch (Exception e) {
			logger.error("执行SQL语句发生错误。", e);
		}
		return null;
	}

	/** 执行sql语句的结果 */
	public List<Map<String, Object>> getList(String sql) {
		try {
			SqlParameter sp = SqlUtil
					.parseSql(SqlUtil.parse(sql, ActionContext.getContext()), ActionContext.getContext());
			if (StringUtils.isBlank(sp.getSql())) {// 当sql语句为空时，返回
				return null;
			}
			return getDBean().query(sp.getSql(), sp.getParamList().toArray());
		} catch (Exception e) {
			logger.error("执行SQL语句发生错误。", e);
		}
		return null;
	}

	/** 执行sql语句的结果，只获取第一个数值 */
	public long getLong(String sql) {
		Map<String, Object> map = getMap(sql);
		if (map != null) {
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				if (entry.getValue() != null) {
					// Takes the first non-null column in the map's iteration order. Going through
					// BigDecimal accepts decimal text, e.g. "12.7" becomes 12, while no row or
					// only null values give 0.
					return new BigDecimal(entry.getValue().toString()).longValue();
				}
			}
		}
		return 0;
	}

}
