/*
 * Republishes ServiceImpl's save, get, delete, conditional delete and find as public methods, each
 * passing its arguments on and letting any Exception reach the caller.
 */
package site.orm;

import java.util.List;

import org.bribetec.bean.BaseObject;
import org.bribetec.jdbc.ResultPage;
import org.bribetec.plugin.simple.orm.ServiceImpl;
import org.bribetec.plugin.simple.orm.bean.QueryPage;

public class OrmService extends ServiceImpl {

	public void put(BaseObject entity) throws Exception {
		save(entity);
	}

	public <T extends BaseObject> T load(Class<T> clazz, String id) throws Exception {
		return get(clazz, id);
	}

	public void remove(BaseObject entity) throws Exception {
		delete(entity);
	}

	public void remove(Class<? extends BaseObject> clazz, String id) throws Exception {
		delete(clazz, id);
	}

	/**
	 * The where text and params go to deleteByCond unchanged, so their format is whatever
	 * ServiceImpl accepts.
	 */
	public void removeWhere(Class<? extends BaseObject> clazz, String where, Object... params) throws Exception {
		deleteByCond(clazz, where, params);
	}

	public <T extends BaseObject> List<T> list(Class<T> clazz, String join, String where, Object... values) throws Exception {
		return find(clazz, join, where, values);
	}

	public <T extends BaseObject> ResultPage<T> page(Class<T> clazz, String where, QueryPage qp, Object... values) throws Exception {
		// Passes null for the join, unlike list, which takes its join from the caller; paging
		// comes from qp.
		return find(clazz, null, where, qp, values);
	}
}
