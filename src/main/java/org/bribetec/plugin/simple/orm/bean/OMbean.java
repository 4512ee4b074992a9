/*
 * Holds one relation link, pairing the local field with the related table's metadata and the name
 * of the field on the other side that maps back. TableInfo keeps these in its otm and mto maps,
 * keyed by property name.
 */
package org.bribetec.plugin.simple.orm.bean;

import java.lang.reflect.Field;

import org.bribetec.bean.BaseObject;

public class OMbean {

	private Field field;      //当前表字段
	private TableInfo<BaseObject> table;
	private String mappedBy;  //对方表实体字段

	public OMbean(Field field, TableInfo<BaseObject> table, String mappedBy) {
		super();
		this.field = field;
		this.table = table;
		this.mappedBy = mappedBy;
	}

	public Field getField() {
		return field;
	}

	public TableInfo<BaseObject> getTable() {
		return table;
	}

	public String getMappedBy() {
		return mappedBy;
	}
	
}
