/*
 * Settings a db4o server opens with; Db4oServer calls init before opening, then grants access to
 * getUser and getPass.
 */
package org.bribetec.embeddb;

import com.db4o.config.CommonConfiguration;

public interface IDBServerConfig {
	public String getDbName();

	public String getDbFile();

	public int getDbPort();

	public String getUser();

	public String getPass();

	/**
	 * 数据库初始化
	 */
	public void init(CommonConfiguration config);
}
