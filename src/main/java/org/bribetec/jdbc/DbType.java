/*
 * Names the supported database types; BaseService.setDBean looks them up by constant name.
 */
package org.bribetec.jdbc;

public enum DbType {
	ORACLE,MSSQL,SYBASE,MYSQL,DB2
}
