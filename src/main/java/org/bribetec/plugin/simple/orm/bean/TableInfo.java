/*
 * Keeps one entity class's table metadata and builds parameterised SQL from it. Callers fill the
 * column lists and relation maps through the add and getter methods. The select, insert, update
 * and delete builders then read those lists, together with the table code and primary key column,
 * to produce a SqlParameter. In that SqlParameter, the parameter order always matches the order of
 * the placeholders. Property values are read from the entity through a cglib BeanMap, using each
 * field's name as the property key.
 */
package org.bribetec.plugin.simple.orm.bean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.cglib.beans.BeanMap;

import org.bribetec.bean.BaseObject;
import org.bribetec.jdbc.util.SqlParameter;

public class TableInfo<T extends BaseObject> {
	
	private Class<T> clazz;
	
	private String code;
	
	private String label;
	
	private String desc;
	
	private String pkey;
	
	private Field pkeyf;
	
	/**
	 * All known columns; getFieldList returns this list itself, not a copy.
	 */
	private List<FieldInfo> fieldList = new ArrayList<FieldInfo>();

	private List<FieldInfo> insertList = new ArrayList<FieldInfo>();
	private List<FieldInfo> updateList = new ArrayList<FieldInfo>();

	/**
	 * Relation maps keyed by property name; their getters hand out the live maps so callers can
	 * populate them.
	 */
	private Map<String, OMbean> otm = new HashMap<String, OMbean>();
	private Map<String, OMbean> mto = new HashMap<String, OMbean>();

	public TableInfo(Class<T> clazz, String code) {
		this.clazz = clazz;
		this.code = code;
	}
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPkey() {
		return pkey;
	}

	public void setPkey(String pkey) {
		this.pkey = pkey;
	}

	public List<FieldInfo> getFieldList() {
		return fieldList;
	}

	/**
	 * A new entry replaces any entry with the same field name, removing the old one and appending
	 * the new one at the end, so each name appears at most once.
	 */
	public void addField(FieldInfo fi) {
		Iterator<FieldInfo> iterator = fieldList.iterator();
		while (iterator.hasNext()) {
			FieldInfo t = iterator.next();
			if (t.getField().getName().equals(fi.getField().getName())) {
				iterator.remove();
				break;
			}
		}
		fieldList.add(fi);
	}

	public Class<T> getClazz() {
		return clazz;
	}

	public Field getPkeyf() {
		return pkeyf;
	}

	public void setPkeyf(Field pkeyf) {
		this.pkeyf = pkeyf;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public List<FieldInfo> getInsertList() {
		return insertList;
	}

	/**
	 * Same replace-by-name rule as addField, applied to the columns used by getInsert.
	 */
	public void addInsertField(FieldInfo fi) {
		Iterator<FieldInfo> iterator = insertList.iterator();
		while (iterator.hasNext()) {
			FieldInfo t = iterator.next();
			if (t.getField().getName().equals(fi.getField().getName())) {
				iterator.remove();
				break;
			}
		}
		insertList.add(fi);
	}

	public List<FieldInfo> getUpdateList() {
		return updateList;
	}

	/**
	 * Same replace-by-name rule, applied to the columns used by getUpdate.
	 */
	public void addUpdateField(FieldInfo fi) {
		Iterator<FieldInfo> iterator = updateList.iterator();
		while (iterator.hasNext()) {
			FieldInfo t = iterator.next();
			if (t.getField().getName().equals(fi.getField().getName())) {
				iterator.remove();
				break;
			}
		}
		updateList.add(fi);
	}

	@Override
	public String toString() {
		return new StringBuilder("TableInfo [")
				   .append("code=").append(code).append(", ")
				   .append("pkey=").append(pkey).append(", ")
				   .append("fieldList=").append(fieldList).append("\r\n")
				   .append("]").toString();
	}

	/**
	 * Linear scan by Java field name, not column code; returns null when nothing matches.
	 */
	public FieldInfo getFieldInfoByProp(String prop) {
		Iterator<FieldInfo> iterator = fieldList.iterator();
		while (iterator.hasNext()) {
			FieldInfo field = iterator.next();
			if (prop.equals(field.getField().getName())) {
				return field;
			}
		}
		return null;
	}

	/** 获取查询SQL */
	public SqlParameter getSelect(String id) {
		StringBuffer sb = new StringBuffer("select * from ").append(code).append(" where ");
		sb.append(pkey).append(" = ? ");
		List<Object> param = new ArrayList<Object>();
		param.add(id);
		return new SqlParameter(sb.toString(), param);
	}

	/**
	 * 获取插入SQL
	 * @param po   实例对象
	 * @param props 忽略字段
	 */
	public SqlParameter getInsert(T po, String... props) throws Exception {
		StringBuffer sb = new StringBuffer("insert into ");
		StringBuffer fix = new StringBuffer();
		List<Object> param = new ArrayList<Object>();
		sb.append(code).append("(");
		FieldInfo field = null;
		BeanMap pm = BeanMap.create(po);
		// A column is written only when it is not listed in props and its own isInsert flag is
		// set.
		for (int i = 0, size = insertList.size() - 1; i <= size; i++) {
			field = insertList.get(i);
			if (!isIn(field.getField().getName(), props) && field.isInsert()) {
				sb.append(field.getCode()).append(", "); 
				fix.append("?").append(", ");
				param.add(pm.get(field.getField().getName()));
			}
		}
		// This removes the comma from the trailing ", " and leaves the space. Example: columns A
		// and B with props {"b"} give "insert into T(A ) values (? )" and params [value of a].
		sb.deleteCharAt(sb.length() - 2);
		fix.deleteCharAt(fix.length() - 2);
		sb.append(") values (").append(fix).append(")");
		return new SqlParameter(sb.toString(), param);
	}

	/**
	 * 获取修改SQL
	 * @param po   实例对象
	 * @param props 忽略字段
	 */
	public SqlParameter getUpdate(T po, String... props) {
		StringBuffer sb = new StringBuffer("update ");
		List<Object> param = new ArrayList<Object>();
		sb.append(code).append(" set ");
		FieldInfo field = null;
		BeanMap pm = BeanMap.create(po);
		// A column needs both conditions: it is not in props and its isUpdate flag is set. Each
		// such column adds "CODE=?, " and its current value.
		for (int i = 0, size = updateList.size() - 1; i <= size; i++) {
			field = updateList.get(i);
			if (!isIn(field.getField().getName(), props) && field.isUpdate()) {
				sb.append(field.getCode()).append("=?").append(", "); 
				param.add(pm.get(field.getField().getName()));
			}
		}
		// This drops the final comma, so A and B become "update T set A=?, B=?  where ID=?".
		sb.deleteCharAt(sb.length() - 2);
		sb.append(" where ").append(pkey).append("=?");
		// The id comes last because the where placeholder is the last one in the SQL.
		param.add(po.getId());
		return new SqlParameter(sb.toString(), param);
	}

	/**删除记录（标记删除内容）*/
	public SqlParameter getDelete(String id) {
		// Rows are flagged rather than removed, so the table needs a DEL_FLAG column.
		StringBuffer sb = new StringBuffer("update ").append(code).append(" set DEL_FLAG = 1 where ").append(pkey).append("=?");
		List<Object> param = new ArrayList<Object>();
		param.add(id);
		return new SqlParameter(sb.toString(), param);
	}

	/**
	 * Null or empty props means nothing is excluded; matching is exact and case-sensitive.
	 */
	private boolean isIn(String prop, String... props) {
		if (props == null || props.length <= 0) return false;
		for (int i = 0; i < props.length; i++) {
			if (prop.equals(props[i])) {
				return true;
			}
		}
		return false;
	}

	public OMbean getOneToManyTableInfoByProp(String prop) {
		return otm.get(prop);
	}

	public OMbean getManyToOneTableInfoByProp(String prop) {
		return mto.get(prop);
	}

	public Map<String, OMbean> getOtm() {
		return otm;
	}

	public Map<String, OMbean> getMto() {
		return mto;
	} 

}
