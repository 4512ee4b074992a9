/*
 * Exposes the ViewTools singleton to views under the key vt, in a new map on each call.
 */
package site;

import java.util.HashMap;
import java.util.Map;

import org.bribetec.face.IViewUtil;
import org.bribetec.util.ViewTools;

public class Tools implements IViewUtil {

	public Map<String, Object> getUtils() {
		Map<String, Object> ret = new HashMap<String, Object>();
		ret.put("vt", ViewTools.getInstance());
		return ret;
	}
}
