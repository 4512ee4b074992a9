/*
 * Maps entity classes to tables by reflection and runs their SQL through the BaseService database
 * bean. The parse methods read JPA annotations (Entity name, Column, Id, OneToMany, ManyToOne with
 * JoinColumn) from a class and its superclasses into a TableInfo, and TableInfo supplies the
 * select, insert, update and delete statements. The find methods select rows with DEL_FLAG=0 and
 * copy each present column onto a new instance. They then load the listed join properties by
 * further queries. Every call parses the class again; related classes are parsed with qparse, so
 * their own relations are not followed.
 */
package org.bribetec.plugin.simple.orm;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import org.bribetec.bean.BaseObject;
import org.bribetec.bean.PersistentObject;
import org.bribetec.exception.KnowException;
import org.bribetec.jdbc.BaseService;
import org.bribetec.jdbc.JdbcCallback;
import org.bribetec.jdbc.ResultPage;
import org.bribetec.jdbc.util.SqlParameter;
import org.bribetec.plugin.simple.orm.bean.DictFace;
import org.bribetec.plugin.simple.orm.bean.FieldInfo;
import org.bribetec.plugin.simple.orm.bean.Label;
import org.bribetec.plugin.simple.orm.bean.OMbean;
import org.bribetec.plugin.simple.orm.bean.QueryPage;
import org.bribetec.plugin.simple.orm.bean.TableInfo;
import org.bribetec.plugin.simple.util.SessionUtil;
import org.bribetec.util.RandomGUID;
import org.bribetec.util.StringTools;
import org.bribetec.util.request.RequestUtils;

public class ServiceImpl extends BaseService {

	/**
	 * Loads by id with the statement from getSelect; returns the first mapped row, or null when
	 * none is found.
	 */
	protected <T extends BaseObject> T get(final Class<T> clazz, String id) throws Exception {
		final TableInfo<T> table = parse(clazz);
		SqlParameter sp = table.getSelect(id);
		List<T> tmp = (List) this.getDBean().query(sp.getSql(), sp.getParamList().toArray(), new JdbcCallback() {
			@Override
			public Object processRow(ResultSet rs) throws Exception {
				T ret = clazz.newInstance();
				for (FieldInfo fi : table.getFieldList()) {
					// Only columns present in the result set are copied; mapped fields without a
					// column keep the instance's default.
					if (ServiceImpl.this.getDBean().isExists(rs, fi.getCode())) {
						RequestUtils.setPropValue(ret, fi.getField(), fi.getField().getName(), rs.getObject(fi.getCode()));
					}
				}
				return ret;
			}

			@Override
			public String getSerialNo() {
				return "<T extends BaseObject>--get--";
			}
		});
		if (tmp == null || tmp.isEmpty()) {
			return null;
		}
		return tmp.get(0);
	}

	/**
	 * A blank id means insert and any other id means update; when the update touches no row, the
	 * entity is inserted with its existing id.
	 */
	protected <T extends BaseObject> void save(T entity, String... excepts) throws Exception {
		TableInfo<T> table = parse((Class<T>) entity.getClass());
		if (StringTools.isNullOrSpace(entity.getId())) {
			// Only a String key gets a generated GUID; other key types rely on the key returned by
			// insert below.
			if(table.getPkeyf().getType().equals(String.class))
				entity.setId(RandomGUID.getGUID());
			if (entity instanceof PersistentObject) {
				PersistentObject po = (PersistentObject) entity;
				// PersistentObject entities are stamped with the current day and the logged-in
				// user's id before the SQL is built, so the stamps are written.
				po.setCreateTime(getToday());
				po.setCreatorId(SessionUtil.getLoginUserId());
			}
			SqlParameter sp = table.getInsert(entity, excepts);
			Object k = this.getDBean().insert(sp.getSql(), sp.getParamList().toArray());
			// A key returned by the insert replaces the id set above.
			if (k != null) {
				entity.setId(k.toString());
			}
		} else {
			if (entity instanceof PersistentObject) {
				PersistentObject po = (PersistentObject) entity;
				po.setEditTime(getToday());
				po.setEditorId(SessionUtil.getLoginUserId());
			}
			SqlParameter sp = table.getUpdate(entity, excepts);
			// no row updated: insert it instead
			if (this.getDBean().execSql(sp.getSql(), sp.getParamList().toArray()) < 1) {
				// The edit stamps set earlier stay on the entity, so this insert carries both
				// creation and edit values.
				if (entity instanceof PersistentObject) {
					PersistentObject po = (PersistentObject) entity;
					po.setCreateTime(getToday());
					po.setCreatorId(SessionUtil.getLoginUserId());
				}
				sp = table.getInsert(entity, excepts);
				// The returned key is ignored here; the entity keeps the id it came with.
				this.getDBean().insert(sp.getSql(), sp.getParamList().toArray());
			}
		}
	}

	protected <T extends BaseObject> void delete(T entity) throws Exception {
		TableInfo<T> table = parse((Class<T>) entity.getClass());
		SqlParameter sp = table.getDelete(entity.getId());
		this.getDBean().execSql(sp.getSql(), sp.getParamList().toArray());
		// Only the in-memory flag is set here; the row change is whatever getDelete's statement
		// does.
		entity.setDelFlag(true);
	}
	
	protected <T extends BaseObject> void delete(Class<T> clazz,String id) throws Exception {
		TableInfo<T> table = parse(clazz);
		SqlParameter sp = table.getDelete(id);
		this.getDBean().execSql(sp.getSql(), sp.getParamList().toArray());
	}

	protected <T extends BaseObject> void deleteByCond(Class<T> clazz, String where, Object... params) throws Exception {
		// A blank condition is rejected so this raw "delete from <table> where ..." can never run
		// without a filter.
		if (StringTools.isNullOrSpace(where)) {
			throw new KnowException("物理删除表数据时条件不能为空");
		}
		TableInfo<T> table = parse(clazz);
		this.getDBean()
				.execSql(new StringBuilder("delete from ").append(table.getCode()).append(" where ").append(where).toString(), params);
	}

	protected <T extends BaseObject> T get(Class<T> clazz, String join, String where, Object... values)
			throws Exception {
		// Returns the first match of the unpaged find, or null when nothing matches.
		List<T> tmp = find(clazz, join, where, values);
		if (tmp == null || tmp.isEmpty()) {
			return null;
		}
		return tmp.get(0);
	}

	protected <T extends BaseObject> ResultPage<T> find(final Class<T> clazz, final String join, String where,
			QueryPage qp, Object... values) throws Exception {
		if (qp == null) {
			// Without a page request, one page of up to 99999 rows is read from the start.
			qp = new QueryPage();
			qp.setLimit(99999);
		}
		final TableInfo<T> table = parse(clazz);
		StringBuffer sb = new StringBuffer();
		sb.append("select * from ").append(table.getCode()).append(" a where a.DEL_FLAG=0 ");
		if (!StringTools.isNullOrSpace(where)) {
			sb.append(" and ").append(where);
		}
		final String sql = sb.toString();
		String tmp = sql;
		// The total is counted on the unordered base query, before any order by is attached.
		int count = this.getDBean().getCount(sql, values);
		if (!StringTools.isNullOrSpace(qp.getOrder())) {
			// The order is given as a property name and is swapped for its Column or JoinColumn
			// name; any other name drops the ordering.
			Field field = RequestUtils.getFields(clazz, false).get(qp.getOrder());
			if (field != null && field.isAnnotationPresent(Column.class)) {
				qp.setOrder(field.getAnnotation(Column.class).name());
			} else if (field != null && field.isAnnotationPresent(JoinColumn.class)) {
				qp.setOrder(field.getAnnotation(JoinColumn.class).name());
			} else {
				qp.setOrder(null);
			}
		}
		String orderBy = qp.getOrderBy();
		// Anything other than a plain column list with optional asc or desc is discarded and never
		// reaches the SQL.
		if (!isOrderClause(orderBy)) {
			orderBy = null;
		}
		// The base query holds ORDER and BY only if the caller's where did; that tail is then cut
		// at " ORDER " and replaced by the requested order.
		if (!StringTools.isNullOrSpace(orderBy) && tmp.toUpperCase().indexOf(" ORDER ") > 0
				&& tmp.toUpperCase().indexOf(" BY ") > 0) {
			tmp = tmp.substring(0, tmp.toUpperCase().indexOf(" ORDER ")) + " order by " + orderBy;
		} else if (!StringTools.isNullOrSpace(orderBy)) {
			tmp += " order by " + orderBy;
		}
		List<T> list = new ArrayList<T>();
		if (count > 0) {
			// E.g. start 40 and limit 20 give page 3.
			qp.setPage((int) (qp.getStart() / qp.getLimit() + 1));
			// QueryPage的start是从0开始的偏移，find的行号从1开始
			list = (List<T>) this.getDBean().find(tmp, values, qp.getStart() + 1, qp.getLimit(), new JdbcCallback() {
				@Override
				public Object processRow(ResultSet rs) throws Exception {
					T ret = clazz.newInstance();
					for (FieldInfo fi : table.getFieldList()) {
						if (ServiceImpl.this.getDBean().isExists(rs, fi.getCode())) {
							RequestUtils.setPropValue(ret, fi.getField(), fi.getField().getName(),
									rs.getObject(fi.getCode()));
						}
					}
					if (StringTools.isNullOrSpace(join)) {
						return ret;
					}
					// each join entry is "prop" or "prop.nestedJoin"
					for (String prop : join.split(",")) {
						if (StringTools.isNullOrSpace(prop)) {
							continue;
						}
						prop = prop.trim();
						// E.g. "items.product" gives propName "items" and nestedJoin "product",
						// which the recursive find applies to the child rows.
						String propName = prop.indexOf('.') > 0 ? prop.substring(0, prop.indexOf('.')) : prop;
						String nestedJoin = null;
						if (prop.indexOf('.') > 0) {
							nestedJoin = prop.substring(prop.indexOf('.') + 1);
						}
						OMbean om = table.getOneToManyTableInfoByProp(propName);
						if (om != null) {
							// One-to-many children are rows of the target table whose mappedBy
							// property column equals this row's ID column.
							RequestUtils.setPropValue(ret, om.getField(), propName,
									find(om.getTable().getClazz(), nestedJoin,
											om.getTable().getFieldInfoByProp(om.getMappedBy()).getCode() + "=?",
											rs.getString("ID")));
						} else {
							om = table.getManyToOneTableInfoByProp(propName);
							if (om != null) {
								// For many-to-one, mappedBy holds the join column name, read from
								// this row and loaded by id.
								RequestUtils.setPropValue(ret, om.getField(), propName,
										get(om.getTable().getClazz(), rs.getString(om.getMappedBy())));
							}
						}
					}
					return ret;
				}

				@Override
				public String getSerialNo() {
					return "<T extends BaseObject>--find--";
				}
			});
		}
		// With a count of zero, the list stays empty and the page number is left as qp had it.
		return new ResultPage<T>(list, count, qp.getPage(), qp.getLimit());
	}

	/**
	 * Same select and row mapping as the paged find, but returns every matching row with no count
	 * or ordering.
	 */
	protected <T extends BaseObject> List<T> find(final Class<T> clazz, final String join, String where,
			Object... values) throws Exception {

		final TableInfo<T> table = parse(clazz);
		StringBuffer sb = new StringBuffer();
		sb.append("select * from ").append(table.getCode()).append(" a where a.DEL_FLAG=0 ");
		if (!StringTools.isNullOrSpace(where)) {
			sb.append(" and ").append(where);
		}
		final String sql = sb.toString();
		return (List<T>) this.getDBean().query(sql, values, new JdbcCallback() {
			@Override
			public Object processRow(ResultSet rs) throws Exception {
				T ret = clazz.newInstance();
				for (FieldInfo fi : table.getFieldList()) {
					if (ServiceImpl.this.getDBean().isExists(rs, fi.getCode())) {
						RequestUtils.setPropValue(ret, fi.getField(), fi.getField().getName(),
								rs.getObject(fi.getCode()));
					}
				}
				if (StringTools.isNullOrSpace(join)) {
					return ret;
				}
				// each join entry is "prop" or "prop.nestedJoin"
				for (String prop : join.split(",")) {
					if (StringTools.isNullOrSpace(prop)) {
						continue;
					}
					prop = prop.trim();
					String propName = prop.indexOf('.') > 0 ? prop.substring(0, prop.indexOf('.')) : prop;
					String nestedJoin = null;
					if (prop.indexOf('.') > 0) {
						nestedJoin = prop.substring(prop.indexOf('.') + 1);
					}
					OMbean om = table.getOneToManyTableInfoByProp(propName);
					if (om != null) {
						RequestUtils.setPropValue(ret, om.getField(), propName,
								find(om.getTable().getClazz(), nestedJoin,
										om.getTable().getFieldInfoByProp(om.getMappedBy()).getCode() + "=?",
										rs.getString("ID")));
					} else {
						// Join entries that name neither a one-to-many nor a many-to-one property
						// are skipped silently.
						om = table.getManyToOneTableInfoByProp(propName);
						if (om != null) {
							Object o = null;
							// a Label with a custom dict resolves the value through that dictionary
							if (om.getField().isAnnotationPresent(Label.class)) {
								Label label = om.getField().getAnnotation(Label.class);
								if (!DictFace.class.equals(label.dict())) {
									// A new dictionary instance is created for each row and is
									// given the raw join column value.
									o = ((DictFace) label.dict().newInstance()).get(rs.getString(om.getMappedBy()));
								} else {
									// When dict() is DictFace itself, the value is loaded as an
									// entity like any other many-to-one.
									o = get(om.getTable().getClazz(), rs.getString(om.getMappedBy()));
								}
							} else {
								o = get(om.getTable().getClazz(), rs.getString(om.getMappedBy()));
							}
							RequestUtils.setPropValue(ret, om.getField(), propName, o);
						}
					}
				}
				return ret;
			}

			@Override
			public String getSerialNo() {
				return "<T extends BaseObject>--find--";
			}
		});
	}

	/**
	 * Accepts a list of column names, each optionally followed by ASC or DESC.
	 */
	private static boolean isOrderClause(String order) {
		if (StringTools.isNullOrSpace(order)) {
			return false;
		}
		for (String item : order.split(",")) {
			// E.g. "name desc, a.code" passes, while "name; drop" or "name desc nulls" fail; a
			// blank string is rejected above.
			if (!item.trim().matches("[\\w.]+(\\s+(?i:asc|desc))?")) {
				return false;
			}
		}
		return true;
	}

	private static <T extends BaseObject> void parse(TableInfo<T> table, Class<?> clazz, boolean isMapping) {
		if (!clazz.getName().equals(Object.class.getName())) {
			// Superclasses are handled first, so inherited columns come before the subclass's own
			// in the field lists; recursion stops at Object.
			parse(table, clazz.getSuperclass(), isMapping);
		}
		for (Field field : clazz.getDeclaredFields()) {
			// An Id field counts as the key only if it also has a Column; with several such fields
			// the last one read wins.
			boolean pk = field.isAnnotationPresent(Id.class);
			if (field.isAnnotationPresent(Column.class)) {
				Column column = field.getAnnotation(Column.class);
				FieldInfo fi = new FieldInfo(field, column.name(), field.getType().getSimpleName(), column.insertable(),
						column.updatable());
				table.addField(fi);
				// The insertable and updatable flags decide which of the insert and update field
				// lists the column joins.
				if (column.insertable()) {
					table.addInsertField(fi);
				}
				if (column.updatable()) {
					table.addUpdateField(fi);
				}
				if (pk) {
					table.setPkey(column.name());
					table.setPkeyf(field);
				}
			}
			// Relations are followed only when isMapping is true; related classes are parsed
			// through qparse, so two entities that refer to each other don't parse each other
			// forever.
			if (field.isAnnotationPresent(OneToMany.class) && isMapping) {
				OneToMany otm = field.getAnnotation(OneToMany.class);
				// Keyed by field name; mappedBy is a property of the child class, resolved to its
				// column when find loads children.
				table.getOtm().put(field.getName(), new OMbean(field, qparse(otm.targetEntity()), otm.mappedBy()));
			}
			if (field.isAnnotationPresent(ManyToOne.class) && field.isAnnotationPresent(JoinColumn.class)
					&& isMapping) {
				JoinColumn jc = field.getAnnotation(JoinColumn.class);
				// The target class is the field's type, and the JoinColumn name is stored as
				// mappedBy and read as a column of the owning row.
				table.getMto().put(field.getName(), new OMbean(field, qparse((Class) field.getType()), jc.name()));
			}
		}
	}

	private static <T extends BaseObject> TableInfo<T> parse(Class<T> clazz) {
		// Classes without Entity give null; the table name comes from the Entity name attribute.
		if (clazz.isAnnotationPresent(Entity.class)) {
			TableInfo<T> table = new TableInfo<>(clazz, clazz.getAnnotation(Entity.class).name());
			parse(table, clazz, true);
			return table;
		}
		return null;
	}

	/**
	 * Parses the entity without following its one-to-many and many-to-one mappings.
	 */
	private static <T extends BaseObject> TableInfo<T> qparse(Class<T> clazz) {
		if (clazz.isAnnotationPresent(Entity.class)) {
			TableInfo<T> table = new TableInfo<>(clazz, clazz.getAnnotation(Entity.class).name());
			parse(table, clazz, false);
			return table;
		}
		return null;
	}
}
