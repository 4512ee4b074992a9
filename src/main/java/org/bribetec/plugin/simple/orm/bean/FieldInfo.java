/*
 * Immutable mapping of one reflected Java field to a table column name and type, with flags that
 * say whether the column takes part in inserts and in updates.
 */
package org.bribetec.plugin.simple.orm.bean;

import java.lang.reflect.Field;

public class FieldInfo {
	private Field field;
	private String code;      //表字段名
	private String type;
	/**
	 * When false, the column is left out of INSERT statements built from this mapping.
	 */
	private boolean insert;
	private boolean update;

	public FieldInfo(Field field, String code, String type, boolean insert, boolean update) {
		this.field = field;
		this.code = code;
		this.type = type;
		this.insert = insert;
		this.update = update;
	}

	public Field getField() {
		return field;
	}

	public String getCode() {
		return code;
	}

	public String getType() {
		return type;
	}

	public boolean isInsert() {
		return insert;
	}

	public boolean isUpdate() {
		return update;
	}

}
