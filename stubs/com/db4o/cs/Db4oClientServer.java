/*
 * Stand-in for db4o's Db4oClientServer: opens the embedded ObjectServer stand-in on a db file.
 * The port is taken but no network listener is opened.
 */
package com.db4o.cs;

import com.db4o.ObjectServer;
import com.db4o.cs.config.ServerConfiguration;

public class Db4oClientServer {

	public static ServerConfiguration newServerConfiguration() {
		return new ServerConfiguration();
	}

	public static ObjectServer openServer(ServerConfiguration config, String databaseFileName, int port) {
		// The port is ignored, unlike db4o, which listens when it is above zero.
		return new ObjectServer(databaseFileName);
	}
}
