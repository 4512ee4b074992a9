package org.bribetec.embeddb;

import java.lang.reflect.Method;

import net.sf.cglib.proxy.InvocationHandler;

public class Db4oInterceptor implements InvocationHandler {
	private Db4oService obj;

	public Db4oInterceptor() {
	}

	public Db4oInterceptor(Db4oService service, IDBServerConfig dbconfig) {
		obj = service;
		obj.db4oServer = Db4oServer.getDb4oServer(dbconfig);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Object result = method.invoke(obj, args);
		obj.closeSession();
		return result;
	}
}
