/*
 * Wraps each call on a Db4oService proxy so the thread's session is closed afterwards, committing
 * only if the method returned without throwing.
 */
package org.bribetec.embeddb;

import java.lang.reflect.Method;

import net.sf.cglib.proxy.InvocationHandler;

public class Db4oInterceptor implements InvocationHandler {
	private Db4oService obj;

	public Db4oInterceptor() {
	}

	/**
	 * Binds the shared server for this config's class to the service before any call reaches it.
	 */
	public Db4oInterceptor(Db4oService service, IDBServerConfig dbconfig) {
		obj = service;
		obj.db4oServer = Db4oServer.getDb4oServer(dbconfig);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		boolean ok = false;
		try {
			// Calls go to the plain instance, not the proxy, so methods calling each other share
			// one session that closes once at the end; a thrown exception arrives wrapped in
			// InvocationTargetException.
			Object result = method.invoke(obj, args);
			ok = true;
			return result;
		} finally {
			// 出错时不提交
			obj.closeSession(ok);
		}
	}
}
