package org.bribetec.face;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @title IResultProcess
 * @package org.bribetec.face
 * @description 
 * <p>Action返回结果的自定义处理接口</p>
 * {@link org.bribetec.filter.ActionFilter}
 */
public interface IResultProcess {
	/**
	 * An action returning an instance of this writes the response itself; ActionFilter writes
	 * nothing else.
	 */
	public void process(HttpServletRequest request,
			HttpServletResponse response);
}
