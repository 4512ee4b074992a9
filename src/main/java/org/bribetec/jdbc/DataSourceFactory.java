/*
 * Looks up named JDBC connection settings (dbtype, driver, url, dbuser, dbpass) in the sections of
 * /datasource.ini and opens connections through DriverManager. The file is read once when the
 * class loads; an unknown name fails with IllegalStateException.
 */
package org.bribetec.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Hashtable;
import java.util.LinkedHashMap;

import org.bribetec.util.IniUtil;

/**
 * 数据源配置，取自/datasource.ini中以连接名为标头的配置
 */
public class DataSourceFactory {
	/**
	 * A missing resource yields a null stream, which IniUtil skips, so the table is empty and
	 * every lookup throws.
	 */
	private static Hashtable<String, LinkedHashMap<String, String>> config = IniUtil
			.getTitle(DataSourceFactory.class.getResourceAsStream("/datasource.ini"));

	public static DbType getDbtype(String name) {
		// The dbtype value must match a DbType constant name exactly, or valueOf throws.
		return DbType.valueOf(get(name).get("dbtype"));
	}

	public static Connection getConnection(String name) throws Exception {
		LinkedHashMap<String, String> ds = get(name);
		// Loads the driver class so it registers with DriverManager before the connect call.
		Class.forName(ds.get("driver"));
		return DriverManager.getConnection(ds.get("url"), ds.get("dbuser"), ds.get("dbpass"));
	}

	private static LinkedHashMap<String, String> get(String name) {
		if (!config.containsKey(name))
			throw new IllegalStateException("datasource.ini中没有数据源[" + name + "]的配置");
		return config.get(name);
	}
}
