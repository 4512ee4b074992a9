/*
 * Builds a service as a cglib subclass proxy whose calls go through Db4oInterceptor to a separate
 * plain instance bound to the config's server. The class needs an accessible no-arg constructor;
 * any failure is rethrown as a RuntimeException naming the class.
 */
package org.bribetec.embeddb;

import net.sf.cglib.proxy.Enhancer;

public class Db4oServiceFactory {

	public static <A extends Db4oService> A getInstance(Class<A> clazz, IDBServerConfig dbserverConfig) {
		try {
			Db4oInterceptor beans = new Db4oInterceptor(clazz.newInstance(), dbserverConfig);
			Enhancer enhancer = new Enhancer();
			enhancer.setSuperclass(clazz);
			enhancer.setCallback(beans);
			return (A) enhancer.create();
		} catch (Exception e) {
			throw new RuntimeException("服务" + clazz.getName() + "创建失败", e);
		}
	}
}
