/*
 * Base for db4o data services: each thread lazily opens one client on the server and reuses it
 * until closeSession commits or discards the changes and closes it. Subclasses query and store
 * through getSession. When Db4oServiceFactory creates the service, every proxied call ends with
 * closeSession, so one outer call is one transaction. Ids are GUID strings, matched
 * case-insensitively.
 */
package org.bribetec.embeddb;

import com.db4o.ObjectContainer;
import com.db4o.ObjectServer;
import com.db4o.ObjectSet;
import com.db4o.query.Predicate;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.bribetec.bean.BaseObject;
import org.bribetec.jdbc.ResultPage;
import org.bribetec.util.RandomGUID;
import org.bribetec.util.StringTools;

public class Db4oService {
	/**
	 * Static, so one client per thread is shared by every service instance used on that thread.
	 */
	private static ThreadLocal<ObjectContainer> ocCache = new ThreadLocal<ObjectContainer>();
	ObjectServer db4oServer;

	protected ObjectContainer getSession() {
		synchronized (ocCache) {
			if (ocCache.get() == null) {
				ocCache.set(db4oServer.openClient());
			}
		}
		return ocCache.get();
	}

	// commit为false时不提交，关闭时丢弃本次的改动
	void closeSession(boolean commit) {
		synchronized (ocCache) {
			if (ocCache.get() != null) {
				try {
					if (commit)
						ocCache.get().commit();
				} finally {
					ocCache.get().close();
					ocCache.remove();
				}
			}
		}
	}

	/**
	 * Scans with a native query and returns the first match or null; a null id returns null
	 * without querying.
	 */
	protected <A extends BaseObject> A getObject(final Class<A> clazz, final String id) {
		if (id == null)
			return null;
		ObjectSet<A> ret = getSession().query(new Predicate<A>() {
			private static final long serialVersionUID = 1L;

			public boolean match(A o) {
				return clazz.isInstance(o) && id.equalsIgnoreCase(o.getId());
			}
		});
		if (ret.hasNext())
			return ret.next();
		return null;
	}

	protected <A extends BaseObject> A getObject(final Predicate<A> pd) {
		ObjectSet<A> ret = getSession().query(pd);
		if (ret.hasNext())
			return ret.next();
		return null;
	}

	/**
	 * page is 1-based: 25 results, page 3, 10 rows gives s=20, e=25; page 4 gives an empty
	 * sublist, with the total count still 25.
	 */
	protected <A extends BaseObject> ResultPage<A> getPageList(final Predicate<A> pd, final Comparator<A> comp, int page, int pageRows) {
		List<A> ret = comp == null ? getSession().query(pd) : getSession().query(pd, comp);
		int count = ret.size();
		int s = ret.size(), e = 0;
		if (ret.size() > (page - 1) * pageRows)
			s = (page - 1) * pageRows;
		if (ret.size() > page * pageRows)
			e = page * pageRows;
		else
			e = ret.size();
		return new ResultPage<A>(ret.subList(s, e), count, page, pageRows);
	}

	/**
	 * At most top items: top 5 of 3 results returns all 3.
	 */
	protected <A extends BaseObject> List<A> getTopList(final Predicate<A> pd, final Comparator<A> comp, int top) {
		List<A> ret = comp == null ? getSession().query(pd) : getSession().query(pd, comp);
		int e = 0;
		if (ret.size() > top)
			e = top;
		else
			e = ret.size();
		return ret.subList(0, e);
	}

	protected <A extends BaseObject> List<A> getList(Class<A> cls) {
		return getSession().query(cls);
	}

	/**
	 * A blank id gets a fresh GUID. An existing id first deletes the stored object with the same
	 * class and id, so save replaces it rather than updating in place. Returns the id, or null for
	 * null input.
	 */
	protected String save(BaseObject po) {
		if (po == null) {
			return null;
		}
		if (StringTools.isNullOrSpace(po.getId()))
			po.setId(RandomGUID.getGUID());
		else {
			BaseObject old = getObject(po.getClass(), po.getId());
			if (old != null) {
				getSession().delete(old);
			}
		}
		// Changes become permanent only when closeSession commits.
		getSession().store(po);

		return po.getId();
	}

	/**
	 * Returns false when no object of that class has the id.
	 */
	protected <A extends BaseObject> boolean delete(Class<A> cls, String id) {
		Object obj = getObject(cls, id);
		if (obj != null) {
			getSession().delete(obj);
			return true;
		}
		return false;
	}

	protected Date getNowDate() {
		return new Date();
	}
}
