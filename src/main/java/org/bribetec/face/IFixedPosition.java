package org.bribetec.face;

import javax.servlet.http.HttpServletRequest;

/**
 * @title IFixedPosition
 * @package org.bribetec.face
 * @description 
 * <p>获取web显示设置的接口，根据请求返回要显示的WEB文件。</p>
 * {@link org.bribetec.filter.ActionFilter}
 */
public interface IFixedPosition {
	
	/**
	 * @param request 请求内容
	 * @return 要显示的WEB文件路径
	 */
	public String getFile(HttpServletRequest request);
}
