/*
 * Opens at most one db4o server per config class and reuses it. The first request applies the
 * config's init, opens the file on the configured port, grants the user and password, and
 * registers a shutdown hook that closes the server when the JVM exits. Because the key is the
 * class, two config instances of the same class share the server opened for the first.
 */
package org.bribetec.embeddb;

import com.db4o.ObjectServer;
import com.db4o.cs.Db4oClientServer;
import com.db4o.cs.config.ServerConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Db4oServer {
	private static Logger logger = LoggerFactory.getLogger(Db4oServer.class);
	private static Map<Class<? extends IDBServerConfig>, ObjectServer> db4oServerCache = new HashMap<Class<? extends IDBServerConfig>, ObjectServer>();

	public static synchronized ObjectServer getDb4oServer(final IDBServerConfig dbServerConfig) {
		// The method is synchronized, so concurrent first requests start a single server.
		if (!db4oServerCache.containsKey(dbServerConfig.getClass())) {
			logger.info("数据库服务器[{}]开始启动", dbServerConfig.getDbName());

			ServerConfiguration config = Db4oClientServer.newServerConfiguration();
			dbServerConfig.init(config.common());
			// If opening fails the exception escapes before anything is cached, so the next call
			// tries again.
			final ObjectServer db4oServer = Db4oClientServer.openServer(config, dbServerConfig.getDbFile(), dbServerConfig.getDbPort());
			db4oServer.grantAccess(dbServerConfig.getUser(), dbServerConfig.getPass());
			Runtime.getRuntime().addShutdownHook(new Thread() {

				public void run() {
					logger.info("数据库服务器[{}]开始关闭", dbServerConfig.getDbName());
					db4oServer.close();
					logger.info("数据库服务器[{}]关闭成功", dbServerConfig.getDbName());
				}
			});
			logger.info("数据库服务器[{}]启动成功", dbServerConfig.getDbName());
			db4oServerCache.put(dbServerConfig.getClass(), db4oServer);
		}
		return db4oServerCache.get(dbServerConfig.getClass());
	}
}
