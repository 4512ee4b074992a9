package org.bribetec.face;

import java.util.Map;

/**
 * Fills the template page with the data map and returns the rendered text.
 */
public interface IRenderer {
	
	/**
	 * 
	 * @param page : 模板页面
	 * @param data：数据
	 */
	public String render(String page, Map<String, Object> data);
}
