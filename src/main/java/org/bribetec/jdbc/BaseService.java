/*
 * Gives services a per-thread database handle and, as a proxy handler wrapping another
 * BaseService, runs each call with annotation-driven caching and transaction ending. The wrapped
 * instance's getDBean opens the thread's QueryBean lazily from the named connection. invoke calls
 * the target and rolls back on failure. When a handle is open it then commits, ends the query and
 * clears the thread slot, so the next proxied call on that thread opens a new handle.
 */
package org.bribetec.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

import net.sf.cglib.proxy.InvocationHandler;

import org.bribetec.cache.CacheManager;
import org.bribetec.cache.ThreadCacheManager;
import org.bribetec.cache.annotation.Cache;
import org.bribetec.cache.annotation.ClearCache;

public class BaseService implements InvocationHandler {
	protected String connName = "default";
	/**
	 * One QueryBean per thread, shared by every BaseService on that thread since the field is
	 * static.
	 */
	private static ThreadLocal<QueryBean> dbeanLocal = new ThreadLocal<QueryBean>();
	private BaseService obj;
	public BaseService() {}
	
	public BaseService(Object o) {
		if (o instanceof BaseService) {
			// Only a BaseService is kept as the target; any other object leaves obj null.
			this.obj = (BaseService) o;
		}
	}
	
	public void setDBean(String dbtype, String driver, String url, String dbuser, String dbpass) throws Exception {
		// Does nothing if the thread already has a handle, so these settings apply only before
		// first use.
		if (dbeanLocal.get() == null) {
			dbeanLocal.set(new QueryBean(DbType.valueOf(dbtype),driver, url, dbuser, dbpass));
		}
	}

	public QueryBean getDBean() throws Exception {
		if (dbeanLocal.get() == null) {
			dbeanLocal.set(new QueryBean(DataSourceFactory.getDbtype(this.connName),DataSourceFactory.getConnection(this.connName)));
		}
		return dbeanLocal.get();
	}
	
	private boolean isConnect() {
		if (dbeanLocal.get()!=null) return true;
		return false;
	}

	// proxies service calls: handles method caching and commits or rolls back the thread's connection
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if(method.isAnnotationPresent(ClearCache.class)){
			ClearCache cc = method.getAnnotation(ClearCache.class);
			CacheManager.remove(cc.name());
		}
		String serialno = null;
		if(method.isAnnotationPresent(Cache.class)){
			Cache cache = method.getAnnotation(Cache.class);
			serialno = this.serial(proxy, method, args);
			// A cached result is returned without calling the target or touching the connection.
			if(CacheManager.contains(cache.name(), serialno)) return CacheManager.get(cache.name(), serialno);
		}
		
		Object r = null;
		try {
			r = method.invoke(this.obj, args);
			if(method.isAnnotationPresent(ClearCache.class)){
				ClearCache cc = method.getAnnotation(ClearCache.class);
				CacheManager.remove(cc.name());
			}
		} catch (Exception e) {
			this.obj.getDBean().rollback();
			if(e instanceof InvocationTargetException) {
				// Reflection wraps the target's exception, so the underlying cause is rethrown
				// after rollback.
				throw ((InvocationTargetException)e).getTargetException();
			} else {
				throw e;
			}
		} finally {
			ThreadCacheManager.clear();
			// Commit happens only if a handle is open; the handle is ended and the thread slot
			// cleared even when the commit fails.
			if (this.obj.isConnect()) {
				try {
					this.obj.getDBean().submit();
				} catch (Exception e) {
					// 提交失败时回滚，并把异常交给调用者
					this.obj.getDBean().rollback();
					throw e;
				} finally {
					this.obj.getDBean().endQuery();
					dbeanLocal.remove();
				}
			}
		}
		
		if(method.isAnnotationPresent(Cache.class)){
			Cache cache = method.getAnnotation(Cache.class);
			// An expiry of 0 stores the result without an expiry argument.
			if(cache.expiry() == 0) {
				CacheManager.put(cache.name(), serialno, r);
			} else {
				CacheManager.put(cache.name(), serialno, r, cache.expiry());
			}
		}

		return r;
	}
	
	public Date getToday() {
		return new Date();
	}

	public static ThreadLocal<QueryBean> getDbeanLocal() {
		return dbeanLocal;
	}

	private String serial(Object proxy, Method method, Object[] args) {
		// Key is class:method:returnType: followed by "@" plus each argument's text, e.g.
		// "Svc:find:java.util.List:@5@null".
		StringBuffer sb = new StringBuffer(proxy.getClass().getName()).append(":")
				   .append(method.getName()).append(":")
				   .append(method.getReturnType().getName()).append(":");
		if(args!=null) {
			for(Object arg : args) {
				sb.append("@");
				if(arg == null) sb.append("null");
				else sb.append(arg.toString());
			}
		}
		return sb.toString();
	}
}
