/*
 * Holds the settings of one SQL query declared in a page: data source, result name, SQL text,
 * cache spec, result category, row limit (default 20), dynamic flag, column-to-variable puts and
 * grouping. exec fills these from the page's extended attributes and hands the bean to SqlService,
 * which reads them to choose how results are fetched, shaped and cached.
 */
package org.bribetec.filter.page.def;

import java.util.Map;

import org.bribetec.exception.KnowException;
import org.bribetec.filter.page.PageBean;
import org.bribetec.filter.page.def.service.SqlService;
import org.bribetec.jdbc.ServiceFactory;
import org.bribetec.util.StringTools;
import org.bribetec.util.request.RequestUtils;

public class SqlComponent {
	private String ds;
	private String name;
	private String sql;
	private String cache;
	private String category;
	private int limit = 20;
	private boolean dyna;
	private String puts;
	private String group;

	/**
	 * The service instance is fetched from ServiceFactory once per component, at construction.
	 */
	private SqlService sqls = ServiceFactory.getInstance(SqlService.class);
	
	public String getDs() {
		return ds;
	}

	public void setDs(String ds) {
		this.ds = ds;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getCache() {
		return cache;
	}
	
	public boolean isCached() {
		return !StringTools.isNullOrSpace(this.cache);
	}
	
	public String getCacheName() {
		// Throws unless cache has a colon after at least one character, so "users:10" yields
		// "users" while "users", ":10" or null fail.
		if(this.cache == null || this.cache.indexOf(':') < 1) throw new KnowException(new StringBuilder("sql bean【").append(name).append("】的缓存配置不正确").toString());
		return cache == null?null:cache.indexOf(':') > 0?cache.split(":")[0]:cache;
	}
	
	// cache is configured as "name:minutes"; minutes below 1 use a fixed long expiry
	public Integer getCacheExpiry() {
		if(cache == null) return null;
		if(cache.indexOf(':') < 0) return null;
		// For "users:10" this gives 10*1000*60 = 600000 ms; a non-numeric minutes part throws
		// NumberFormatException.
		Integer expiry = new Integer(cache.split(":")[1]);
		return expiry<1?300000000:expiry*1000*60;
	}
	
	public void setCache(String cache) {
		this.cache = cache;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public boolean isDyna() {
		return dyna;
	}

	public void setDyna(boolean dyna) {
		this.dyna = dyna;
	}
	
	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getPuts() {
		return puts;
	}

	public void setPuts(String puts) {
		this.puts = puts;
	}

	public Map<String,Object> exec() {
		// The page's extended attributes are applied to this bean first, then the SQL text is
		// taken from the "content" attribute, replacing any sql set before.
		RequestUtils.setData(PageBean.getExtAttrs(), this);
		this.sql = (String)PageBean.getExtAttrs().get("content");
		return sqls.queryBySqls(this,PageBean.getContextValue());
	}
}
