/*
 * Runs the query described by a SqlComponent against the page context values and returns a map
 * keyed by the component's name. queryBySqls parses the SQL, expanding dynamic text first, and
 * serves or fills the named cache when one is configured. Otherwise, or on a cache miss, it
 * delegates to queryBySql. That method picks the fetch by category: single row, page, start
 * offset, grouped, or plain list optionally reshaped into a map.
 */
package org.bribetec.filter.page.def.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.bribetec.cache.CacheManager;
import org.bribetec.filter.page.def.SqlComponent;
import org.bribetec.jdbc.BaseService;
import org.bribetec.jdbc.util.SqlParameter;
import org.bribetec.jdbc.util.SqlUtil;
import org.bribetec.util.StringTools;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlService extends BaseService {
	private static Logger logger = LoggerFactory.getLogger(SqlService.class);

	public Map<String, Object> queryBySqls(SqlComponent sqlo, Map<String, Object> pa) {
		try {
			SqlParameter sp = SqlUtil
					.parseSql(sqlo.isDyna() ? SqlUtil.parse(sqlo.getSql(), pa) : sqlo.getSql(), pa);
			// Blank SQL after parsing yields null rather than an empty map.
			if (StringUtils.isBlank(sp.getSql()))
				return null;
			
			if(sqlo.isCached()) {
				// The cache key is the parsed SqlParameter's string form; on a miss the query runs
				// once and is stored with the expiry from getCacheExpiry, then the stored value is
				// read back.
				String key = sp.toString();
				if(!CacheManager.contains(sqlo.getCacheName(), key)) {
					CacheManager.put(sqlo.getCacheName(), key, this.queryBySql(sqlo, pa, sp), sqlo.getCacheExpiry());
				}
				return (Map<String,Object>)CacheManager.get(sqlo.getCacheName(), key);
			} else {
				return this.queryBySql(sqlo, pa, sp);
			}
		} catch (Exception e) {
            logger.error("执行SQL语句发生错误。",e);
			// On any failure the error is logged and the caller's own context map is returned
			// instead of query results.
			return pa;
		}
	}
	
	private Map<String,Object> queryBySql(SqlComponent sqlo, Map<String, Object> pa, SqlParameter sp) throws Exception {
		Map<String, Object> ret = new HashMap<String, Object>();
		if ("single".equalsIgnoreCase(sqlo.getCategory())) {
			Map<String, Object> rs = this.getDBean().getMap(sp.getSql(), sp.getParamList().toArray());
			if(rs!=null && !StringTools.isNullOrSpace(sqlo.getPuts())) {
				// puts is a list of "target:column" pairs copied from the row into the result
				for(String kv : sqlo.getPuts().split(",")) {
					if(StringTools.isNullOrSpace(kv) || kv.indexOf(':')<=0) continue;
					String[] kvs = kv.split(":");
					// For puts "uid:id" the row's "id" column is stored under "uid"; entries
					// without a colon after the first character are skipped.
					ret.put(kvs[0].trim(), rs.get(kvs[1].trim()));
					logger.debug("SQL语句放置环境变量:{}:{}",kvs[0].trim(),rs.get(kvs[1].trim()));
				}
			}
			// The row itself, possibly null, is stored under the component name alongside any
			// puts.
			ret.put(sqlo.getName(), rs);
		} else if ("page".equalsIgnoreCase(sqlo.getCategory())) {
			ret.put(sqlo.getName(), this.getDBean().getResultPage(sp.getSql(), sp.getParamList().toArray(),
					this.getInt(pa, "page", 1),sqlo.getLimit()));
			// The page result is also exposed as "pageData"; the page number comes from the "page"
			// context value, defaulting to 1.
			ret.put("pageData", ret.get(sqlo.getName()));
		} else if ("start".equalsIgnoreCase(sqlo.getCategory())) {
			ret.put(sqlo.getName(), this.getDBean().getPageData(sp.getSql(), sp.getParamList().toArray(),
					this.getInt(pa, "start", 1),sqlo.getLimit()));
		} else if(!StringTools.isNullOrSpace(sqlo.getGroup())) {
			ret.put(sqlo.getName(), getDBean().queryByGroup(sp.getSql(), sqlo.getGroup(), sp.getParamList().toArray()));
		} else {
			List<Map<String, Object>> datas = getDBean().query(sp.getSql(), sp.getParamList().toArray());
			ret.put(sqlo.getName(), datas);
			// category "map(key,value)" turns the rows into a key -> value map
			if(sqlo.getCategory() != null && sqlo.getCategory().startsWith("map(")) {
				Map<String, Object> data = new HashMap<>();
				// For category "map(id,name)" this strips the wrapper and yields keys
				// ["id","name"], so each row's id, as text, maps to its name; later rows with the
				// same id overwrite earlier ones.
				String[] keys = sqlo.getCategory().replaceAll("map\\(", "").replaceAll("\\)", "").split(",");
				if(keys.length == 2) {
					for(Map<String,Object> map : datas) {
						data.put(map.get(keys[0].trim()).toString(), map.get(keys[1].trim()));
					}
					ret.put(sqlo.getName(), data);
				} else {
					// With anything but two keys the plain row list stays under the component
					// name.
					return ret;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Returns def when the key is absent or its value does not parse as an integer, e.g. "abc" or
	 * null.
	 */
	private int getInt(Map<String,Object> pa, String key, int def) {
		try {
			if(!pa.containsKey(key)) return def;
			return new Integer(pa.get(key).toString());
		} catch (Exception e) {
			return def;
		}
	}
}
