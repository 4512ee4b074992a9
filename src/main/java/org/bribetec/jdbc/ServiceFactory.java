/*
 * Returns a plain new instance when BaseService's thread-local holds a value, otherwise a CGLIB
 * subclass with a BaseService wrapping a fresh instance as callback, calling getDBean once;
 * failures return null.
 */
package org.bribetec.jdbc;

import net.sf.cglib.proxy.Enhancer;

public class ServiceFactory {
	
	@SuppressWarnings("unchecked")
	public static <T extends BaseService> T getInstance(Class<T> clazz){
		try {
			if(BaseService.getDbeanLocal().get() != null){
				return clazz.newInstance();
			}else{
				BaseService beans = new BaseService(clazz.newInstance());
				//CGLIB框架实现实例
				Enhancer enhancer = new Enhancer();
				enhancer.setSuperclass(clazz);
				enhancer.setCallback(beans);
				T ret = (T)enhancer.create();
				ret.getDBean();
				return ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	} 
}
