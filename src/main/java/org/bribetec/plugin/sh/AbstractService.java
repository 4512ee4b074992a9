package org.bribetec.plugin.sh;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.bribetec.bean.PersistentObject;
import org.bribetec.util.StringTools;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

/**
 * @ClassName AbstractService
 * @Description 定义一些默认的服务操作，实现create、delete、update和find操作。
 */
public class AbstractService {

	@Autowired
	SessionFactory sessionFactory;

	/**
	 * 获取当前事务处理的会话
	 * @return 返回会话对象
	 */
	protected Session getSession() {
		// Needs a session bound to the current transaction, so these methods must run inside one.
		return sessionFactory.getCurrentSession();
	}

	/**
	 * 获取当前日期
	 * @return 返回当前的日期
	 */
	public Date getToday(){
		return new Date();
	}
	
	/**
	 * 获取指定类对象的相关对象
	 * @param <T> 对应类
	 * @param clazz 类对象
	 * @param id 对象的ID信息
	 * @return 返回相关对象
	 */
	@SuppressWarnings("unchecked")
	protected <T extends PersistentObject> T get(Class<T> clazz, String id) {
		Assert.notNull(id);
		// Hibernate load may return an uninitialised proxy. A missing id only fails when the
		// object is first used.
		return (T) this.getSession().load(clazz, id);
	}

	/**
	 * 保存或更新对象
	 * @param po 需要保存的对象
	 * @return 返回该对象的ID
	 */
	protected String save(PersistentObject po) {
		Assert.notNull(po);
		getSession().saveOrUpdate(po);
		return po.getId();
	}

	/**
	 * 删除指定对象（设置删除标记）
	 * @param po 需要删除的对象
	 */
	protected void delete(PersistentObject po) {
		// Deletion only sets the flag. The row stays, and getHql filters it out with
		// delFlag=false.
		Assert.notNull(po);
		get(po.getClass(), po.getId()).setDelFlag(true);
	}

	/**
	 * 根据ID信息删除指定对象（设置删除标记）
	 * @param <T> 对应类
	 * @param clazz 类对应
	 * @param ids 被删除的ID信息序列
	 */
	protected <T extends PersistentObject> void delete(Class<T> clazz, String... ids) {
		Assert.notNull(ids);
		for (int i = 0; i < ids.length; i++) {
			this.get(clazz, ids[i]).setDelFlag(true);
		}
	}

	/**
	 * 根据输入的HQL语句进行操作
	 * @param hql HQL语句
	 * @param values 输入参数信息
	 * @return 返回语句操作对象
	 */
	public Query query(String hql, Object... values) {
		Assert.hasText(hql);
		Query query = this.getSession().createQuery(hql);
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				// Parameters are bound by position from 0, matching the order of "?" in the HQL.
				query.setParameter(i, values[i]);
			}
		}
		return query;
	}
	
	/**
	 * 根据参数信息获取对应的对象
	 * @param <T> 对应类
	 * @param cls 类
	 * @param join 链接语句
	 * @param where 条件语句 例如：a.name = ?
	 * @param values 参数信息
	 * @return 返回对应的对象
	 */
	@SuppressWarnings("unchecked")
	protected <T extends PersistentObject> T get(Class<T> cls, String join, String where, Object... values) {
		return (T) this.query(this.getHql(cls, join, where), values).uniqueResult();
	}
	
	/**
	 * 根据参数信息查询list列表
	 * @param <T> 对应类
	 * @param cls 类
	 * @param join 链接语句
	 * @param where 条件语句 例如：a.name = ?
	 * @param values 参数信息
	 * @return list信息
	 */
	@SuppressWarnings("unchecked")
	protected <T extends PersistentObject> List<T> find(Class<T> cls, String join, String where, Object... values) {
		List<T> ret = this.query(this.getHql(cls, join, where), values).list();
		// Fetch joins repeat the root entity once per joined row. The HashSet removes duplicates
		// but does not keep the query order.
		if(!StringTools.isNullOrSpace(join))
			return new ArrayList<T>(new HashSet(ret));
		return ret;
	}

	/**
	 * 获取HQL语句
	 * @param <T> 对应的类
	 * @param cls 类
	 * @param join 链接语句
	 * @param where 参数语句
	 * @return 返回HQL语句
	 */
	protected <T extends PersistentObject> String getHql(Class<T> cls, String join, String where) {
		// The root alias is always "a", so join and where text must refer to "a". For example,
		// where "a.name = ?" gives "from X a where a.delFlag=false and (a.name = ?)".
		return StringTools.str(
				"from ",cls.getName()," a",this.getJoinString(join)," where a.delFlag=false",
				StringTools.isNullOrSpace(where)?"":" and ("+where+")");
	}

	/**
	 * 获取链接语句
	 * @param join 链接字符串
	 * @return 返回链接信息
	 */
	private String getJoinString(String join) {
		if(StringTools.isNullOrSpace(join))
			return "";
		StringBuffer ret = new StringBuffer();
		// Comma-separated names each become a left join fetch on "a". For example, "roles, dept"
		// fetches a.roles and a.dept.
		for (String jp : join.split(","))
			ret.append(" left join fetch a.").append(jp.trim());
		return ret.toString();
	}

}
