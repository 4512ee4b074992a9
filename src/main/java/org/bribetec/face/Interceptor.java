/*
 * MethodUtil.execute calls before on each, runs the action method, then after.
 */
package org.bribetec.face;

import java.util.Map;

public interface Interceptor {
	public void before(Object instance, String method, Map<String, Object> context);
	public void after(Object instance, String method, Map<String, Object> context);
}
