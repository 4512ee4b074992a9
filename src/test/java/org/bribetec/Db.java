/*
 * Runs the statements of /schema.sql once against the "default" data source so tests share the
 * same tables.
 */
package org.bribetec;

import java.sql.Connection;
import java.sql.Statement;

import org.bribetec.jdbc.DataSourceFactory;
import org.bribetec.util.FileTool;

/**
 * Creates the test tables in the H2 database of /datasource.ini once.
 */
public class Db {
	private static boolean created;

	public static synchronized void init() throws Exception {
		// Checked inside the synchronized method, so concurrent callers cannot run the schema
		// twice.
		if (created)
			return;
		try (Connection conn = DataSourceFactory.getConnection("default"); Statement st = conn.createStatement()) {
			// Statements are split on ';', so the script must not contain ';' inside a statement.
			for (String sql : FileTool.readFile(Db.class.getResourceAsStream("/schema.sql"), "UTF-8").split(";"))
				st.execute(sql);
		}
		// Set only after every statement succeeded, so a failed run is attempted again on the next
		// call.
		created = true;
	}
}
