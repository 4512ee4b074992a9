/*
 * Simple immutable name/type pair for one data column of a table.
 */
package org.bribetec.util;

/**
 * 表格的某一个数据字段
 */
class FieldInfo {
	private String name;
	private String type;

	public FieldInfo(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
