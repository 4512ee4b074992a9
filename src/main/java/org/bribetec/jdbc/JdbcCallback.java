/*
 * Maps the current ResultSet row to an object and reports a serial-number string.
 */
package org.bribetec.jdbc;

import java.sql.ResultSet;

public interface JdbcCallback {
	Object processRow(ResultSet resultSet) throws Exception;
	String getSerialNo();
}
