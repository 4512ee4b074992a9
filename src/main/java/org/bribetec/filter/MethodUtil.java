/*
 * Invokes a no-argument method by name on an action object, wrapped by the interceptors configured
 * for that object's class. The before hooks run in list order, then the method is called through
 * java.beans.Expression, then the after hooks run; an exception from the call becomes an
 * ActionResult failure message instead of propagating.
 */
package org.bribetec.filter;

import java.beans.Expression;
import java.util.List;
import java.util.Map;

import org.bribetec.exception.KnowException;
import org.bribetec.face.Interceptor;
import org.bribetec.plugin.simple.bean.ActionResult;
import org.bribetec.util.Config;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MethodUtil {
	private static Logger logger = LoggerFactory.getLogger(MethodUtil.class);

	public static Object execute(Object instance, String method, Map<String, Object> context)
			throws Exception {
		List<Interceptor> interceptors = Config.getInterceptorList(instance.getClass().getName());
		for (Interceptor interceptor : interceptors) {
			interceptor.before(instance, method, context);
		}
		Object ret = null;
		try {
			ret = new Expression(instance, method, new Object[] {}).getValue();
		} catch (Exception e) {
			if (e instanceof KnowException) {
				ret = ActionResult.msg(false, e.getMessage());
			} else if (e.getCause() instanceof KnowException) {
				ret = ActionResult.msg(false, e.getCause().getMessage());
			} else {
				e.printStackTrace();
				logger.error("{}执行出现异常：{}", instance.getClass() + ":" + method, e.getMessage());
				ret = ActionResult.msg(false, e.getMessage());
			}
		}
		for (Interceptor interceptor : interceptors) {
			interceptor.after(instance, method, context);
		}
		return ret;
	}

}
