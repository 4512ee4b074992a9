/*
 * Single method exposing named helper objects as a map keyed by name.
 */
package org.bribetec.face;

import java.util.Map;

public interface IViewUtil {
	/**
	 * @return 返回用于页面显示的工具对象
	 */
	public Map<String, Object> getUtils();

}
