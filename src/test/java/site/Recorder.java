/*
 * Records each interceptor callback as "before:" or "after:" plus the method name, in call order,
 * in one static list shared by all instances.
 */
package site;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bribetec.face.Interceptor;

public class Recorder implements Interceptor {
	public static List<String> calls = new ArrayList<String>();

	public void before(Object instance, String method, Map<String, Object> context) {
		calls.add("before:" + method);
	}

	public void after(Object instance, String method, Map<String, Object> context) {
		calls.add("after:" + method);
	}
}
